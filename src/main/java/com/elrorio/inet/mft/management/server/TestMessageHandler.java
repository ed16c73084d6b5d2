/*
 * Answers management test messages on each connection. When a connection appears, it binds
 * handlers for four test message types and registers their assemblers. The authentication,
 * datastore and log tests each build a temporary Domain, create the described service through
 * ServiceCreateRequest with no configurations, exercise it, and reply with sendOk or sendError
 * under the message id. Their finally blocks destroy the domain and mark the message handled. The
 * resource test creates the described resource, closes it at once and replies.
 */
package com.elrorio.inet.mft.management.server;

import com.elrorio.inet.ConnectionEvent2;
import com.elrorio.inet.ServiceContext;
import com.elrorio.inet.UpdateHandler;
import com.elrorio.inet.mft.ExceptionEvent;
import com.elrorio.inet.mft.FileEvent;
import com.elrorio.inet.mft.common.Domain;
import com.elrorio.inet.mft.management.common.ManagerMsgAssembler;
import com.elrorio.inet.mft.management.descriptors.Configuration;
import com.elrorio.inet.mft.management.descriptors.ServiceDescriptor;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg$Handler;
import com.elrorio.inet.mft.management.messages.TestAuthenticationServiceMsg$Assembler;
import com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg;
import com.elrorio.inet.mft.management.messages.TestLogServiceMsg;
import com.elrorio.inet.mft.management.messages.TestResourceMsg;
import com.elrorio.inet.mft.resources.CreateResourceRequest;
import com.elrorio.inet.mft.subsystems.authentication.AuthenticationService;
import com.elrorio.inet.mft.subsystems.authentication.Credentials;
import com.elrorio.util.event.EventContext;
import com.elrorio.util.event.HandleException;
import com.elrorio.util.service.Service;

import java.util.logging.Level;

/**
 * Performs handling of test service messages.
 *
 * @see BaseManagerService
 */
public class TestMessageHandler
    extends BaseManagerService
    implements UpdateHandler,
               TestAuthenticationServiceMsg$Handler,
               com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg$Handler,
               com.elrorio.inet.mft.management.messages.TestLogServiceMsg$Handler,
               com.elrorio.inet.mft.management.messages.TestResourceMsg$Handler
{

    /**
     * One assembler per test message type, shared by every instance and connection.
     */
    protected static final ManagerMsgAssembler assemblers[] = {
        new TestAuthenticationServiceMsg$Assembler(), new com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg$Assembler(), new com.elrorio.inet.mft.management.messages.TestLogServiceMsg$Assembler(), new com.elrorio.inet.mft.management.messages.TestResourceMsg$Assembler()
    };
    /**
     * Indexes in use: 0 is the startup log line, 1 the log-test failure, 2 the general failure
     * reply, 3 the warning log text, 4 the datastore-test failure, and 5 the authentication
     * rejection.
     */
    private static final String messages[] = {
        decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars("")), decodeString(decodeChars(""))
    };

    public TestMessageHandler(EventContext eventContext)
    {
        super(eventContext);
        logger.log(Level.INFO, messages[0]);
        // Binding to connection events lets every new connection get the test bindings below.
        this.context.bind(ConnectionEvent2.class, this);
    }

    public void handle(ConnectionEvent2 connectionEvent2)
    {
        ServiceContext serviceContext = connectionEvent2.getConnection();
        serviceContext.bind(TestAuthenticationServiceMsg.class, this);
        serviceContext.bind(TestDatastoreServiceMsg.class, this);
        serviceContext.bind(TestLogServiceMsg.class, this);
        serviceContext.bind(TestResourceMsg.class, this);
        // Assemblers are registered on the same connection that receives the bindings.
        registerAssemblers(serviceContext, assemblers);
    }

    public void handle(TestAuthenticationServiceMsg authenticationServiceMsg)
    {
        Domain domain = new Domain("", "");
        try
        {
            AuthenticationService service =
                (AuthenticationService)createService(domain, authenticationServiceMsg.getDescriptor());

            // The inner try separates a rejected login, answered with messages[5] and not logged,
            // from a failure to create the service, which the outer catch logs and answers with
            // messages[2].
            try
            {
                // Credentials combine the message's login and password, the remote address of the
                // connection that sent it, and the temporary domain's name.
                service.authenticate(new Credentials(
                                                      authenticationServiceMsg.getLogin(),
                                                      authenticationServiceMsg.getPassword(),
                                                      authenticationServiceMsg.getSession()
                                                                              .getConnection()
                                                                              .getRemoteAddress(),
                                                      domain.getName()
                                                    ));
                sendOk(authenticationServiceMsg.getSession(), authenticationServiceMsg.getId());
            }
            catch(Exception exception)
            {
                sendError(authenticationServiceMsg.getSession(), authenticationServiceMsg.getId(), messages[5], exception);
            }
            // Returning from inside the try still runs the finally block, so the domain is
            // destroyed on every path.
            return;
        }
        catch(Throwable throwable)
        {
            logger.log(Level.WARNING, messages[3], throwable);
            sendError(authenticationServiceMsg.getSession(), authenticationServiceMsg.getId(), messages[2], throwable);
        }
        finally
        {
            domain.destroy();
            authenticationServiceMsg.setHandled();
        }
    }

    public void handle(com.elrorio.inet.mft.management.messages.TestDatastoreServiceMsg testDatastoreServiceMsg)
    {
        Domain domain = new Domain("", "");
        try
        {
            // The service is created before the domain is started; the log test uses the opposite
            // order.
            createService(domain, testDatastoreServiceMsg.getDescriptor());
            domain.start();
            (new ExceptionEvent(domain)).dispatch();
            sendOk(testDatastoreServiceMsg.getSession(), testDatastoreServiceMsg.getId());
            return;
        }
        catch(HandleException handleException)
        {
            // A HandleException is answered with messages[4] and is not logged; any other failure
            // is logged and answered with messages[2].
            sendError(testDatastoreServiceMsg.getSession(), testDatastoreServiceMsg.getId(), messages[4], handleException);
            return;
        }
        catch(Throwable throwable)
        {
            logger.log(Level.WARNING, messages[3], throwable);
            sendError(testDatastoreServiceMsg.getSession(), testDatastoreServiceMsg.getId(), messages[2], throwable);
        }
        finally
        {
            domain.destroy();
            testDatastoreServiceMsg.setHandled();
        }
    }

    public void handle(com.elrorio.inet.mft.management.messages.TestLogServiceMsg testLogServiceMsg)
    {
        Domain domain = new Domain("", "");
        try
        {
            domain.start();
            Service service = createService(domain, testLogServiceMsg.getDescriptor());
            (new FileEvent(domain)).dispatch();
            sendOk(testLogServiceMsg.getSession(), testLogServiceMsg.getId());
            // The service is stopped only on the success path, after the reply is sent; the other
            // paths rely on domain.destroy in the finally block.
            service.stop();
            return;
        }
        catch(HandleException handleException)
        {
            sendError(testLogServiceMsg.getSession(), testLogServiceMsg.getId(), messages[1], handleException);
            return;
        }
        catch(Throwable throwable)
        {
            logger.log(Level.WARNING, messages[3], throwable);
            sendError(testLogServiceMsg.getSession(), testLogServiceMsg.getId(), messages[2], throwable);
        }
        finally
        {
            domain.destroy();
            testLogServiceMsg.setHandled();
        }
    }

    public void handle(com.elrorio.inet.mft.management.messages.TestResourceMsg testResourceMsg)
    {
        try
        {
            (new CreateResourceRequest(context, testResourceMsg.getDescriptor())).fire().getResource().close();
            sendOk(testResourceMsg.getSession(), testResourceMsg.getId());
            return;
        }
        catch(com.elrorio.inet.mft.resources.CreateResourceRequest.CreationException creationException)
        {
            sendError(testResourceMsg.getSession(), testResourceMsg.getId(), messages[2], creationException);
        }
        finally
        {
            testResourceMsg.setHandled();
        }
    }

    private Service createService(Domain domain, ServiceDescriptor serviceDescriptor)
        throws ServerException
    {
        // Creates with an empty configuration array and a false flag, and returns the service
        // produced by the fired request.
        return (new ServiceCreateRequest(context, domain, serviceDescriptor, new Configuration[0], false)).fire().getService();
    }

    private static char[] decodeChars(String s)
    {
        char ac[] = s.toCharArray();
        // Only a one-char input is XORed with a fixed constant; other lengths are returned
        // unchanged.
        if(ac.length == 1)
        {
            ac[0] ^= 'U';
        }
        return ac;
    }

    /**
     * XOR-decodes an obfuscated string with a five-value key.
     */
    private static String decodeString(char ac[])
    {
        // Each char is XORed in place with one of five keys chosen by index mod 5, so index 6 uses
        // 6 % 5 = 1, key 61; the result is interned.
        for(int j = 0; j < ac.length; j++)
        {
            int key;
            switch(j % 5)
            {
            case 0:
                key = 126;
                break;
            case 1:
                key = 61;
                break;
            case 2:
                key = 17;
                break;
            case 3:
                key = 26;
                break;
            default:
                key = 85;
                break;
            }
            ac[j] ^= key;
        }
        return (new String(ac)).intern();
    }
}
