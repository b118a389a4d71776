/*
 * Holds one volume mode: an id and six levels for music, ring, noti, voiceCall, system and alarm,
 * which ModeStore saves and reads as JSON.
 */
package com.cylaza.volumeup.model;

public class ModeSettings {
    /**
     * Fixed after construction, because ModeStore.saveSetting uses it as the list position to
     * replace.
     */
    private int id;
    /**
     * No range is enforced here. ModeStore's defaults use values from 0 to 100.
     */
    private int music;
    private int ring;
    private int noti;
    private int voiceCall;
    private int system;
    private int alarm;

    public ModeSettings(int id, int music, int ring, int noti, int voiceCall, int system, int alarm) {
        this.id = id;
        this.music = music;
        this.ring = ring;
        this.noti = noti;
        this.voiceCall = voiceCall;
        this.system = system;
        this.alarm = alarm;
    }

    public int getId() {
        return id;
    }

    public int getMusic() {
        return music;
    }

    public void setMusic(int music) {
        this.music = music;
    }

    public int getRing() {
        return ring;
    }

    public void setRing(int ring) {
        this.ring = ring;
    }

    public int getNoti() {
        return noti;
    }

    public void setNoti(int noti) {
        this.noti = noti;
    }

    public int getVoiceCall() {
        return voiceCall;
    }

    public void setVoiceCall(int voiceCall) {
        this.voiceCall = voiceCall;
    }

    public int getSystem() {
        return system;
    }

    public void setSystem(int system) {
        this.system = system;
    }

    public int getAlarm() {
        return alarm;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }
}
