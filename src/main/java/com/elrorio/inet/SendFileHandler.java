package com.elrorio.inet;

import java.io.ByteArrayOutputStream;
import java.security.PublicKey;

public class SendFileHandler extends AbstractHandlerSet {
    private static final String[] commandNames;
    private static final String[] strings = new String[] {applyMask(toMaskedChars("")), applyMask(toMaskedChars("")), applyMask(toMaskedChars(""))};
    static {
        String[] arr = new String[1];
        arr[0] = strings[1];
        commandNames = arr;
    }

    public SendFileHandler(String contID) {
        super(contID);
    }

    public void onStatus(AbstractArgsCommand evt) {
        ServiceContext inetSession = evt.getContext();
        initAttribute(inetSession);
        if(evt instanceof HostKeyMessage)
            sendFile((HostKeyMessage) evt);
        else
            sendHandlers(inetSession, commandNames, false);
        evt.setHandled(); // this event is now done
    }

    private void sendFile(HostKeyMessage evt) {
        ServiceContext inetSession = evt.getContext();
        String conn = evt.getFirstText();
        String inet = evt.getSecondText();

       try {
            PublicKey hostKey = new HostKeyEvent(inetSession, evt.getIdentityString(), evt.getSignature()).dispatch().getPublicKey();

            PublicKeyAuthRequest authReq = new PublicKeyAuthRequest(conn, hostKey);
            authReq = inetSession.post(authReq);

            if(evt.getOptionalData() == null){
                // no optional data: ask the client to retry
                sendRetry(inetSession, evt);
            }else{
                byte[] pack = buildPayload(inetSession, conn, inet, evt.getIdentity(), evt.getSignature());
                KeyExchange2 kex = new KeyExchange2(inetSession, pack, evt.getOptionalData(), hostKey);
                kex.dispatch();

                // store the results of the authentication request in the session
                UserAttributes.setAccount(authReq.getAccount(),inetSession);
                UserAttributes.setGroup(authReq.getGroup(),inetSession);
                UserAttributes.setUserRoot(authReq.getTarget(),inetSession);
                handleSwitch(inetSession,conn,evt.getSecondText());
            }
        }catch(Exception fnfe){
            handleMulti(inetSession, conn, commandNames, fnfe.getMessage());
        }catch(Throwable t){
            reportError(inetSession, 11, strings[0]);
        }finally{
            evt.setHandled();
        }
    }

    private byte[] buildPayload(ServiceContext inetSession, String name, String remote, byte[] data, byte[] publicKey) throws Exception {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayCodec.writeBytes(SessionAttributes3.getUser(inetSession),baos);
        UnsignedByte.writeByte(50, baos);
        ByteArrayCodec.writeString(name, strings[2], baos);
        ByteArrayCodec.writeString(remote, strings[2], baos);
        ByteArrayCodec.writeString(strings[1], strings[2], baos);
        BooleanValue.writeFlag(true, baos);
        ByteArrayCodec.writeBytes(data,baos);
        ByteArrayCodec.writeBytes(publicKey,baos);
        return baos.toByteArray();
    }

    private void sendRetry(ServiceContext inetSession, HostKeyMessage evt) {
        Packet2 response = new Packet2(inetSession, evt.getIdentityString(), evt.getSignature());
        response.toFrame().send();
    }

    private static char[] toMaskedChars(String str) {
        char[] ca = str.toCharArray();
        if(ca.length == 1){
            int v = (ca[0]) ^ 11;
            ca[0] = (char)v;
        }
        return ca;
    }

    private static String applyMask(char[] chars) {
        int len = chars.length;
        for(int i=0; i<len; i++){
            int mask = 0;
            switch(i % 5){
                case 0: mask = 82; break;
                case 1: mask = 9; break;
                case 2: mask = 27; break;
                case 3: mask = 114; break;
                default: mask = 11; break;
            }
            chars[i] = (char)(chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
