package org.webrtc.belrazo;

//Class contains parameters to join audio
public class MXAudioConfConfig {
    
    public static final int CONN_TYPE_ANY = 0;
    public static final int CONN_TYPE_UDP = 1;
    public static final int CONN_TYPE_TCP = 2;
    
    public static final int MAX_EDGE_SERVER_COUNT = 16;
    
    //Meet id
    public String meetId;
    
    //Audio mute status
    public boolean isMute;
    
    //Current roster is presenter or guest
    public boolean isPresenter;
    
    //Roster id
    public String rosterId;

    //Preferred Server Address
    public String serverAddr;
    
    //Preferred Audio Server Url
    public String serverUrl;

    //Zone
    public String zone;
    
    //Token for Join audio conference
    public String token;

    //UDP port number
    public int udpPort;
    
    //TCP port number
    public int tcpPort;
    
    private int edgeServerCount = 0;
    /**
     * Fixed capacity of MAX_EDGE_SERVER_COUNT (16); slots at or beyond edgeServerCount stay null.
     */
    private MXEdgeServerInfo[] edgeServers = new MXEdgeServerInfo[MAX_EDGE_SERVER_COUNT];
    
    public int getEdgeServersCount() {
        return edgeServerCount;
    }
    
    /**
     * Servers past the 16th are silently dropped. A null argument is stored and counted like any
     * other.
     */
    public void addEdgeServer(MXEdgeServerInfo edgeServer) {
        if(edgeServerCount < MAX_EDGE_SERVER_COUNT) {
            edgeServers[edgeServerCount] = edgeServer;
            edgeServerCount++;
        }
    }
    
    /**
     * Returns null for i at or beyond the count. A negative i throws
     * ArrayIndexOutOfBoundsException.
     */
    public MXEdgeServerInfo getEdgeServerInfo(int i) {
        if(i >= edgeServerCount) {
            return null;
        }
        else {
            return edgeServers[i];
        }
    }
    
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("MXAudioConfConfig={");
        buf.append("MeetId:").append(meetId);
        buf.append(" ");
        buf.append("serverAddr:").append(serverAddr);
        buf.append("]");
        return buf.toString();
    }
}
