package com.mirerel.freesoftware.samjr.alert;

public class AlertTotalsPerProtocol {
    public static final int ICMP = 1;
    public static final int TCP = 6;
    public static final int UDP = 17;

    int icmp;
    int tcp;
    int udp;
    int other;

    public int getIcmp() {
        return this.icmp;
    }

    public int getTcp() {
        return this.tcp;
    }

    public int getUdp() {
        return this.udp;
    }

    public int getOther() {
        return this.other;
    }

    /**
     * Protocol numbers 1, 6 and 17 set ICMP, TCP and UDP. Any other number, including 0 for an
     * event without an IP header, is added to other, so several other protocols sum up.
     */
    public void setTotal(int ipProto, int total) {
        if(ipProto == ICMP) {
            this.icmp = total;
        }
        else if(ipProto == TCP) {
            this.tcp = total;
        }
        else if(ipProto == UDP) {
            this.udp = total;
        }
        else {
            this.other += total;
        }
    }
}
