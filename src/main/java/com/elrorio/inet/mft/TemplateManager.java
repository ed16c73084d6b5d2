/*
 * Domain service that keeps account templates in a map keyed by name, filled at construction from
 * an AccountTemplateSource. A lookup event is filled with the stored template. An
 * AccountTemplateEvent2 stores or replaces a template and fires a DomainCreatedEvent. A remove
 * request fires a ConnectionEvent only when a template was present. Every method that touches the
 * map after construction is synchronized on the manager.
 */
package com.elrorio.inet.mft;

import com.elrorio.inet.mft.common.BaseService;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.vfs.AccountTemplate;
import com.elrorio.util.event.AbstractEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

public class TemplateManager extends BaseService implements AccountTemplateEventHandler, ModuleEventHandler,
        TemplateRemoveEventHandler {

    /**
     * Raw map from template name to AccountTemplate; a later template with the same name replaces
     * the earlier one.
     */
    private final Map templates = new HashMap();
    private static final String logMessage = decryptString( decryptChars( "" ) );

    /**
     * If the source has duplicate names, only the last template with each name stays. Events are
     * bound only after the map is filled and the start is logged.
     */
    public TemplateManager( Domain domain, AccountTemplateSource source ){
        super(domain);
        AccountTemplate[] available = source.getTemplates();
        for ( int i = 0; i < available.length; i++ ) {
            templates.put( available[i].getName(), available[i] );
        }
        logger.log( Level.INFO, logMessage + domain );
        bindEvents();
    }

    public boolean isStarted() {
        return false;
    }

    public void dispose() {}

    /**
     * Copies the current values into a new array sized to the map. With no templates the event
     * receives an empty array.
     */
    public synchronized void exportTemplates( TemplateListEvent event ) {
        event.setTemplates( (AccountTemplate[]) templates.values().toArray( new AccountTemplate[templates.size()] ) );
    }

    /**
     * An unknown name leaves the event untouched, so it keeps whatever template it already held.
     */
    public synchronized void handle( AccountTemplateEvent event ) {
        AccountTemplate template = (AccountTemplate) templates.get( event.getName() );
        if ( template != null ) {
            event.setTemplate( template );
        }
    }

    /**
     * Stores the template under its name, replacing any with the same name, then fires
     * DomainCreatedEvent while still holding the manager's lock.
     */
    public synchronized void handle( AccountTemplateEvent2 event ) {
        templates.put( event.getTemplate().getName(), event.getTemplate() );
        new DomainCreatedEvent( domain, event.getTemplate() ).fire();
    }

    /**
     * ConnectionEvent fires only when a template was actually removed; an unknown name does
     * nothing.
     */
    public synchronized void removeTemplate( TemplateRemoveRequest request ) {
        AccountTemplate template = (AccountTemplate) templates.remove( request.getName() );
        if ( template != null ) {
            new ConnectionEvent( domain, template ).fire();
        }
    }

    /**
     * Runs the base binding first, then registers this manager for the three event types handled
     * here.
     */
    protected synchronized void bindEvents() {
        super.bindEvents();
        domain.bind( AccountTemplateEvent.class, this );
        domain.bind( AccountTemplateEvent2.class, this );
        domain.bind( TemplateRemoveRequest.class, this );
    }

    protected synchronized void unbindEvents() {
        boolean flag = TemplateManager.eventFlag;
        domain.unbind( AccountTemplateEvent.class, this );
        domain.unbind( AccountTemplateEvent2.class, this );
        domain.unbind( TemplateRemoveRequest.class, this );
        super.unbindEvents();
        if (AbstractEvent.dispatchDepth != 0) TemplateManager.eventFlag = !flag;
    }

    private static char[] decryptChars( String value ) {
        char[] encrypted = value.toCharArray();
        if ( encrypted.length == 1 )
            encrypted[0] ^= 0x5a;
        return encrypted;
    }

    /**
     * Changes the given array in place by XORing character i with the key chosen by i % 5, then
     * interns the result.
     */
    private static String decryptString( char[] value ) {
        char[] decrypted = value;
        for ( int i = 0, len = decrypted.length; i < len; i++ ) {
            int key;
            switch ( i % 5 ) {
                case 0:
                    key = 0x1e;
                    break;
                case 1:
                    key = 0x50;
                    break;
                case 2:
                    key = 0x63;
                    break;
                case 3:
                    key = 0x2f;
                    break;
                default:
                    key = 0x5a;
                    break;
            }
            decrypted[i] ^= key;
        }
        return new String( decrypted ).intern();
    }

    public static boolean eventFlag = false;

}
