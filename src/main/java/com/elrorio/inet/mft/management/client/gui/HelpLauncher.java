package com.elrorio.inet.mft.management.client.gui;

import com.elrorio.inet.mft.management.GetWebConfigurationTask;
import com.elrorio.inet.mft.management.ServerSettingsLoadTask;
import com.elrorio.inet.mft.management.ServerSettingsSaveTask;
import com.elrorio.inet.mft.management.UpdateWebConfigurationRequest;
import com.elrorio.inet.mft.management.client.ConfigurationLoader;
import com.elrorio.inet.mft.management.client.ConfigurationSaver;
import com.elrorio.inet.mft.management.client.gui.settings.ServerSettings;
import com.elrorio.inet.mft.management.client.gui.settings.ServiceConfigurationTree;
import com.elrorio.inet.mft.subsystems.docviewer.management.GetDocumentViewerConfigurationRequest;
import com.elrorio.inet.mft.subsystems.docviewer.management.SetDocumentViewerConfigurationRequest;
import com.elrorio.util.Assert;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.gui.tools.StringResource;
import com.elrorio.util.gui.tools.TaskPerformer;
import com.elrorio.util.gui.windows.StandardDialog;
import com.elrorio.util.task.AbstractTask;

/**
 * OpenAction's server settings: loads the server's global settings, shows them with the client's own connection
 * and appearance settings in the service configuration tree, and on OK (the dialog lets OK pass only while the
 * tree is correct) stores them on the server and in the client's configuration.
 */
final class HelpLauncher {

    private static final String loadTitleKey = "";
    private static final String dialogTitleKey = "";
    private static final String saveTitleKey = "";

    private final EventContext context;

    public HelpLauncher(EventContext context) {
        Assert.notNull(context);
        this.context = context;
    }

    public void run() throws Throwable {
        ServerSettingsLoadTask settingsTask = new ServerSettingsLoadTask(context);
        GetWebConfigurationTask webTask = new GetWebConfigurationTask(context);
        GetDocumentViewerConfigurationRequest viewerTask = new GetDocumentViewerConfigurationRequest(context);
        new TaskPerformer(new StringResource(context, loadTitleKey).toString(), true,
                new AbstractTask[] {settingsTask, webTask, viewerTask}).start();

        ServerSettings settings = new ServerSettings(settingsTask.getManagerConfiguration(),
                settingsTask.getSecurityServiceConfiguration(), webTask.getConfiguration(), viewerTask.getConfiguration(),
                webTask.getLoginResources(), webTask.getLogo(), webTask.getDefaultCiphers(), settingsTask.getDrivers(),
                settingsTask.getEmailConfiguration(), settingsTask.getEmailProperties(),
                settingsTask.getFailoverConfiguration(), settingsTask.getSearchingConfiguration());

        ConfigurationLoader loader = new ConfigurationLoader(context).load();
        ConnectionConfiguration connection = new ConnectionConfiguration();
        connection.setManagerConfiguration(loader.getConfiguration());
        connection.setClient(new SettingsChangedEvent(context).fire().getSettings());

        ServiceConfigurationTree tree = new ServiceConfigurationTree(context, settings, connection);
        StandardDialog dialog = new StandardDialog(null, new StringResource(context, dialogTitleKey).toString(), tree, context);
        if (!dialog.confirm()) {
            return;
        }

        settings = tree.getServiceConfiguration();
        new TaskPerformer(new StringResource(context, saveTitleKey).toString(), true, new AbstractTask[] {
                new UpdateWebConfigurationRequest(context, settings.getWebConfiguration(), settings.getTaggedProperties(),
                        settings.getImageData()),
                new SetDocumentViewerConfigurationRequest(context, settings.getDocumentViewerConfiguration()),
                new ServerSettingsSaveTask(context, settings.getManagerConfiguration(),
                        settings.getSecurityServiceConfiguration(), settings.getListItems(),
                        settings.getEmailConfiguration(), settings.getEmailProperties(),
                        settings.getFailoverConfiguration(), settings.getSearchingConfiguration())}).start();

        connection = tree.getConnectionConfiguration();
        new ConfigurationSaver(context, connection.getManagerConfiguration(), loader.getSource()).save();
        new ThemeChangeRequest(context, connection.getClient()).fire();
    }
}
