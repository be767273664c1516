/*
 * Sets up a Smack XMPP connection over TCP to a chat server, using the user URL and XMPP token
 * from stored user data as login and password. getInstance creates the single instance on its
 * first call. The constructor fixes host, port and resource, then calls init, which builds the
 * configuration and connection object and registers this object with the connection's ChatManager.
 * init does not open or log in the connection; callers reach it through getConnection. Each chat,
 * local or remote, gets this object as message listener in chatCreated. processMessage reads
 * sender and body, and the roster and connection callbacks are empty.
 */
package com.jaldarix.tools;

import android.app.Activity;
import android.content.Context;
import android.os.StrictMode;

import com.jaldarix.models.v2.ChatMessage;
import com.jaldarix.models.v2.User;
import com.jaldarix.sphere.vars.GlobalVars;

import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.ExtensionElement;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.EntityBareJid;
import org.jxmpp.jid.Jid;
import org.jxmpp.jid.impl.JidCreate;
import org.jxmpp.stringprep.XmppStringprepException;

public class XMPPClient implements ConnectionListener, ChatManagerListener, RosterListener, ChatMessageListener {
    private static final String NAMESPACE_MAIN_ACTIVITY = "com.jaldarix.sphere.MainActivity";
    private static final String NAMESPACE_CHAT_ACTIVITY = "com.jaldarix.sphere.ChatActivity";
    private static final String NAMESPACE_SWIPE_ACTIVITY = "com.jaldarix.sphere.SwipeCardActivity";
    /**
     * Static, so it is shared by every instance; both the constructor and updateContext overwrite
     * it.
     */
    private static Activity parent;
    Context context;
    /**
     * Static and reassigned by each constructor call; init reads them when building the
     * configuration.
     */
    public static String loginUser;
    public static String passwordUser;
    private String serverAddress;
    private Integer serverPort;
    private String serviceName;
    private String domain;
    private String ressource;
    XMPPTCPConnection mConnection;
    public static XMPPClient instance;

    Roster.SubscriptionMode configRoster = Roster.SubscriptionMode.manual;

    public static boolean instanceCreated = false;

    /**
     * Stanza subclass whose overrides all do nothing: getters return null or false, setters and
     * extension methods ignore their arguments, and toXML and toString return null.
     */
    public class CustomIQ extends Stanza {

        @Override
        public void addExtension(ExtensionElement element) {

        }

        @Override
        public void addExtensions(Collection<ExtensionElement> elements) {

        }

        @Override
        public XMPPError getError() {
            return null;
        }

        @Override
        public ExtensionElement getExtension(String namespace) {
            return null;
        }

        @Override
        public <PE extends ExtensionElement> PE getExtension(String elementName, String namespace) {
            return null;
        }

        @Override
        public List<ExtensionElement> getExtensions() {
            return null;
        }

        @Override
        public Jid getFrom() {
            return null;
        }

        @Override
        public String getLanguage() {
            return null;
        }

        @Override
        public String getPacketID() {
            return null;
        }

        @Override
        public String getStanzaId() {
            return null;
        }

        @Override
        public Jid getTo() {
            return null;
        }

        @Override
        public boolean hasExtension(String namespace) {
            return false;
        }

        @Override
        public boolean hasExtension(String elementName, String namespace) {
            return false;
        }

        @Override
        public ExtensionElement removeExtension(String elementName, String namespace) {
            return null;
        }

        @Override
        public ExtensionElement removeExtension(ExtensionElement element) {
            return null;
        }

        @Override
        public void setError(XMPPError error) {

        }

        @Override
        public void setFrom(String from) {

        }

        @Override
        public void setLanguage(String language) {

        }

        @Override
        public void setPacketID(String packetId) {

        }

        @Override
        public void setStanzaId(String stanzaId) {

        }

        @Override
        public void setTo(String to) {

        }

        @Override
        public CharSequence toXML() {
            return null;
        }

        @Override
        public String toString() {
            return null;
        }

    }

    /**
     * User data is read on every call, but the login and token only matter on the first; later
     * calls return the existing instance and ignore both contexts and any new credentials, so use
     * updateContext to change the activity.
     */
    public static XMPPClient getInstance(Activity ctx, Context context) {
        User u = AppDatasManager.getUserAppDatas(context);
        String login = u.getUserInfos().getUserUrl();
        String password = u.getXmppToken();
        if (instance == null) {
            instance = new XMPPClient(ctx, context, login, password);
            instanceCreated = true;
        }
        return instance;
    }

    /**
     * Assigns the static parent through an instance, changing it for every holder of the class.
     */
    public void updateContext(Activity ctx, Context context) {
        this.parent = ctx;
        this.context = context;
    }

    public XMPPClient(Activity ctx, Context context, String login, String password) {
        parent = ctx;
        this.context = context;
        this.serverAddress = "chat.messaging.example";
        this.serverPort = GlobalVars.XMPP_PORT;
        // The XMPP domain equals the host name, and init turns it into a domain JID.
        this.serviceName = this.serverAddress;
        this.domain = "@messaging.example";

        this.loginUser = login;
        this.passwordUser = password;

        try {
            // User id plus current milliseconds gives each instance a distinct resource; if the
            // stored user data is missing, the NullPointerException falls back to milliseconds
            // alone.
            this.ressource = "Android-Smack-Sphere-" + AppDatasManager.getUserAppDatas(this.context).getId() + "-" + System.currentTimeMillis();
        } catch (NullPointerException exception) {
            this.ressource = "Android-Smack-Sphere-" + System.currentTimeMillis();
        }

        this.init();
    }

    /**
     * Calling this again replaces mConnection with a fresh, unconnected object and registers this
     * listener with the new connection's ChatManager.
     */
    public void init() {
        // Create a connection
        XMPPTCPConnectionConfiguration.Builder conf = XMPPTCPConnectionConfiguration
                .builder();
        conf.setHost(this.serverAddress);
        try {
            conf.setResource(this.ressource);
            // If the service name fails stringprep, the trace is printed and the domain stays
            // unset while the build continues.
            conf.setXmppDomain(JidCreate.domainBareFrom(this.serviceName));
        } catch (XmppStringprepException e) {
            e.printStackTrace();
        }
        conf.setPort(this.serverPort);
        conf.setUsernameAndPassword(this.loginUser, this.passwordUser);

        // The debugger would log the raw stanzas, including the PLAIN credentials
        conf.setDebuggerEnabled(false);
        conf.setCompressionEnabled(false);
        // With SecurityMode.required the connection fails unless the server offers TLS.
        conf.setSecurityMode( ConnectionConfiguration.SecurityMode.required);

        mConnection = new XMPPTCPConnection(conf.build());

        // Lets the calling thread do network work, so blocking Smack calls there do not throw
        // NetworkOnMainThreadException.
        StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitNetwork().build();

        StrictMode.setThreadPolicy(tp);
        // The SASL blacklist is static in Smack, so these three calls affect every connection in
        // the process, not only this one.
        SASLAuthentication.blacklistSASLMechanism("SCRAM-SHA-1");
        SASLAuthentication.blacklistSASLMechanism("DIGEST-MD5");
        SASLAuthentication.unBlacklistSASLMechanism("PLAIN");
        // ChatManager is per connection; each chat created on it reaches chatCreated below.
        ChatManager chatmanager = ChatManager.getInstanceFor(mConnection);

        chatmanager.addChatListener(this);
    }

    public XMPPTCPConnection getConnection() {
        return mConnection;
    }

    /**
     * Checks the static instance rather than mConnection, then asks Smack to close the connection.
     */
    public void disconnect() {
        if (instance != null) {
            mConnection.disconnect();
        }
    }

    /**
     * Returns false when the JID fails to parse or the roster holds no available presence for that
     * contact.
     */
    public Boolean getRosterPresence(String jid) {
        Boolean response = false;
        // Presence du contact dans le ROSTER
        try {
            EntityBareJid entityBareJid = JidCreate.entityBareFrom(jid);
            Roster roster = Roster.getInstanceFor(mConnection);
            response = roster.getPresence(entityBareJid).isAvailable();
        } catch (XmppStringprepException e) {
        }
        return response;
    }

    public void sendMessage(ChatMessage msg) throws SmackException.NotConnectedException, InterruptedException,
            XmppStringprepException {
    }

    // ChatMessageListener
    @Override
    public void processMessage(final Chat chat, Message message) {
        // asBareJid drops the resource, so from holds only the account part and the domain.
        String from = message.getFrom().asBareJid().toString();
        from = from.trim();
        String text = null;
        if (message.getBody() != null) {
            text = message.getBody();
        }
    }

    // RosterListener
    @Override
    public void entriesAdded(Collection<Jid> addresses) {
    }

    @Override
    public void entriesDeleted(Collection<Jid> addresses) {
    }

    @Override
    public void entriesUpdated(Collection<Jid> addresses) {
    }

    @Override
    public void presenceChanged(Presence presence) {
    }

    // ConnectionListener
    @Override
    public void connected(XMPPConnection connection) {

    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
    }

    @Override
    public void connectionClosed() {
    }

    @Override
    public void connectionClosedOnError(Exception e) {
    }

    @Override
    public void reconnectionSuccessful() {
    }

    @Override
    public void reconnectingIn(int seconds) {

    }

    @Override
    public void reconnectionFailed(Exception e) {
    }

    /**
     * Attaches this object to every new chat, whether started here or by the other side, so
     * processMessage sees its messages.
     */
    @Override
    public void chatCreated(Chat chat, boolean createdLocally) {
        chat.addMessageListener(this);
    }

}
