package com.elrorio.inet;

public class CommandHandler extends AbstractHandlerSet {

    private static final String errorMessage = applyMask(toMaskedChars(""));
    private static final String[] defaultValues = new String[]{applyMask(toMaskedChars(""))};

    public CommandHandler(String password) {
        super(password);
    }

    public void onStatus(AbstractArgsCommand command) {
        ServiceContext ctx = command.getConnection();

        initAttribute(ctx);

        if (command instanceof AuthEvent) {
            executeCommand((AuthEvent) command);
        } else {
            sendHandlers(ctx, defaultValues, false);
        }

        command.setHandled();
    }

    private void executeCommand(AuthEvent event) {
        ServiceContext context = event.getConnection();
        String login = event.getFirstText();
        String password = event.getUsername();

        try {
            if (event.getPassword() != null) {
                handleMulti(context, login, defaultValues, errorMessage);
            } else {
                PathRequest request = context.post(new PathRequest(login, password, context.getConnection().getRemoteAddress()));
                UserAttributes.setAccount(request.getAccount(), context);
                UserAttributes.setGroup(request.getGroup(), context);
                UserAttributes.setUserRoot(request.getEntry(), context);
                handleSwitch(context, login, event.getSecondText());
            }
        } catch (Exception e) {
            handleMulti(context, login, defaultValues, e.getMessage());
        } finally {
            event.setHandled();
        }
    }

    private static char[] toMaskedChars(String text) {
        char[] chars = text.toCharArray();

        if (chars.length == 1) {
            chars[0] ^= 97;
        }

        return chars;
    }

    private static String applyMask(char[] maskedChars) {
        for (int i = 0, len = maskedChars.length; i < len; i++) {
            switch (i % 5) {
                case 0:
                    maskedChars[i] ^= 61;
                    break;
                case 1:
                    maskedChars[i] ^= 30;
                    break;
                case 2:
                    maskedChars[i] ^= 88;
                    break;
                case 3:
                    maskedChars[i] ^= 71;
                    break;
                default:
                    maskedChars[i] ^= 97;
                    break;
            }
        }

        return new String(maskedChars).intern();
    }
}
