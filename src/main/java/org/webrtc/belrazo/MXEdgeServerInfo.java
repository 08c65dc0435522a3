package org.webrtc.belrazo;

//Class contains one edge server of the audio conference
public class MXEdgeServerInfo {
    //Availability zone of the server
    public String avaiabilityZone;

    //Server address
    public String serverAddr;

    //UDP port number
    public int udpPort;

    //TCP port number
    public int tcpPort;

    @Override
    public String toString() {
        return "MXEdgeServerInfo={" + avaiabilityZone + " " + serverAddr + " udp:" + udpPort + " tcp:" + tcpPort + "}";
    }
}
