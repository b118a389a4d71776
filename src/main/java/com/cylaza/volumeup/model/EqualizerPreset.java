/*
 * Holds one equalizer preset: an id, a name and five integer band values. The bands can change
 * after construction.
 */
package com.cylaza.volumeup.model;

public class EqualizerPreset {
    private int id;
    private String name;
    private int band1;
    private int band2;
    private int band3;
    private int band4;
    private int band5;

    /**
     * Leaves id at 0, which suits a new preset because PresetManager.addPreset does not store the
     * id.
     */
    public EqualizerPreset(String name, int band1, int band2, int band3, int band4, int band5) {
        this.name = name;
        this.band1 = band1;
        this.band2 = band2;
        this.band3 = band3;
        this.band4 = band4;
        this.band5 = band5;
    }

    /**
     * PresetManager.getPresets builds presets with this constructor, passing each row's id.
     */
    public EqualizerPreset(int id, String name, int band1, int band2, int band3, int band4, int band5) {
        this(name, band1, band2, band3, band4, band5);
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getBand1() {
        return band1;
    }

    /**
     * No range check: the value is stored, and later written to the database, as given.
     */
    public void setBand1(int band1) {
        this.band1 = band1;
    }

    public int getBand2() {
        return band2;
    }

    public void setBand2(int band2) {
        this.band2 = band2;
    }

    public int getBand3() {
        return band3;
    }

    public void setBand3(int band3) {
        this.band3 = band3;
    }

    public int getBand4() {
        return band4;
    }

    public void setBand4(int band4) {
        this.band4 = band4;
    }

    public int getBand5() {
        return band5;
    }

    public void setBand5(int band5) {
        this.band5 = band5;
    }
}
