package org.webrtc.belrazo;

/**
 * Carries one roster's network figures (ssrc, UDP loss rate, TCP latency, jitter) plus a quality
 * grade, and renders them as a bracketed string for logging.
 */
public class MXRosterNetwork {
    public enum E_MXAudioQuality {
        AudioQualityGood(0),      //Good quality audio
        AudioQualityMedium(1),    //Medium quality audio
        AudioQualityWeak(2),      //Weak quality audio
        AudioQualityBad(3);       //Bad quality audio

        private int code;

        public int getValue() {
            return this.code;
        }

        /**
         * Each constant's code equals its declaration index, so getValue returns the same number
         * the constructor used to select it.
         */
        E_MXAudioQuality(int _code) {
            this.code = _code;
        }
    }

    public int ssrc;
    public int udpLossRate;
    public int tcpLatency;
    public int jitter;
    public E_MXAudioQuality quality;

    public MXRosterNetwork(int ssrc, int udpLossRate, int tcpLatency, int jitter, int quality) {
        this.ssrc = ssrc;
        this.udpLossRate = udpLossRate;
        this.tcpLatency = tcpLatency;
        this.jitter = jitter;

        // The int is used directly as an index into values(): 0 Good, 1 Medium, 2 Weak, 3 Bad, so
        // 2 yields AudioQualityWeak; a value outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        this.quality = E_MXAudioQuality.values()[quality];
    }

    @Override
    public String toString() {
        String strQuality = "Good";
        // The switch covers every constant, so the initial label is always overwritten; a null
        // quality, possible since the field is public, throws NullPointerException.
        switch (quality) {
            case AudioQualityGood:
                strQuality = "Good";
                break;

            case AudioQualityMedium:
                strQuality = "Medium";
                break;

            case AudioQualityWeak:
                strQuality = "Weak";
                break;

            case AudioQualityBad:
                strQuality = "Bad";
                break;
        }

        StringBuilder buf = new StringBuilder();
        buf.append("<<");
        buf.append("ssrc = ").append(ssrc).append(", ");
        buf.append("udpLossRate = ").append(udpLossRate).append(", ");
        buf.append("tcpLatency = ").append(tcpLatency).append(", ");
        buf.append("jitter = ").append(jitter).append(", ");
        buf.append("quality = ").append(strQuality);
        buf.append(">>");
        return buf.toString();
    }
}
