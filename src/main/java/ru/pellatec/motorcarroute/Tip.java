/*
 * Describes one manoeuvre hint along a motorcar route: its kind, its distance from the route start
 * in kilometres, the index of the route node it sits on and an exit index used for roundabout
 * kinds. A static table maps kinds to drawable resources for icons, and toString turns the kind
 * into a localized phrase read through the application context. Instances are plain mutable
 * holders and are Serializable.
 */
package ru.pellatec.motorcarroute;

import android.content.Context;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import ru.pellatec.Mobile4geo;
import ru.pellatec.R;
import ru.pellatec.system.HumanizeToolkit;

public class Tip implements Serializable{
    /**
     * TipRecognizer picks the RING_EXIT kind from the angle between entry and exit segments, and
     * ROTATE_LEFT, ROTATE_RIGHT or STRAIGHT from the bend at a node; STRAIGHT and NONE have
     * neither an icon nor a phrase.
     */
    public static enum Type {
        RING_EXIT_90, RING_EXIT_180, RING_EXIT_270, RING_EXIT_360, ROTATE_RIGHT, ROTATE_LEFT, START_ENDPOINT, FINISH_ENDPOINT, STRAIGHT, NONE
    }
    
    /**
     * Filled once by the static block below; STRAIGHT and NONE have no entry.
     */
    private static Map<Tip.Type, Integer> tipTypeToImageResourceMap = new HashMap<Tip.Type, Integer>();
    public static int ROTATE_RIGHT = R.drawable.rotate_right;
    public static int ROTATE_LEFT = R.drawable.rotate_left;
    public static int WARNING;
    public static int RING_EXIT_90 = R.drawable.ring_90;
    public static int RING_EXIT_180 = R.drawable.ring_180;
    public static int RING_EXIT_270 = R.drawable.ring_270;
    public static int RING_EXIT_360 = R.drawable.ring_360;
    public static int START_ENDPOINT = R.drawable.a_pin;
    public static int FINISH_ENDPOINT = R.drawable.b_pin;
    static {
        tipTypeToImageResourceMap.put(Type.ROTATE_RIGHT, ROTATE_RIGHT);
        tipTypeToImageResourceMap.put(Type.ROTATE_LEFT, ROTATE_LEFT);
        tipTypeToImageResourceMap.put(Type.RING_EXIT_90, RING_EXIT_90);
        tipTypeToImageResourceMap.put(Type.RING_EXIT_180, RING_EXIT_180);
        tipTypeToImageResourceMap.put(Type.RING_EXIT_270, RING_EXIT_270);
        tipTypeToImageResourceMap.put(Type.RING_EXIT_360, RING_EXIT_360);
        tipTypeToImageResourceMap.put(Type.START_ENDPOINT, START_ENDPOINT);
        tipTypeToImageResourceMap.put(Type.FINISH_ENDPOINT, FINISH_ENDPOINT);
    }

    /**
     * Unmapped kinds fall back to the start pin, so STRAIGHT, NONE and a null type all return
     * R.drawable.a_pin.
     */
    public static int getImageResourceByTipType(Type type) {
        if (tipTypeToImageResourceMap.containsKey(type)) {
            return tipTypeToImageResourceMap.get(type);
        }
        return START_ENDPOINT;
    }
    
    private Type type;
    private double distanceFromStartInKilometers;

    /**
     * Other constructors pass 0 for exitIndex, so it only carries a value when supplied
     * explicitly, as TipRecognizer does for roundabout tips.
     */
    public Tip(Type type, double distanceFromStartInKilometers, int nodeIndex, int exitIndex) {
        this.type = type;
        this.distanceFromStartInKilometers = distanceFromStartInKilometers;
        this.nodeIndex = nodeIndex;
        this.exitIndex = exitIndex;
    }
    
    public Tip(Type type, double distanceFromStartInKilometers, int nodeIndex) {
        this(type, distanceFromStartInKilometers, nodeIndex, 0);   
    }
    
    /**
     * An empty placeholder of kind NONE at node 0 and distance 0.
     */
    public Tip() {
        this(Type.NONE, 0, 0, 0);
    }
    
    // START indexes in NODES
    private int nodeIndex;
    
    // END
    
    private int exitIndex;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public double getDistanceFromStartInKilometers() {
        return distanceFromStartInKilometers;
    }
    
    /**
     * The distance is narrowed to float before HumanizeToolkit formats it.
     */
    public String getHumanizedDistanceFromStart() {
        return HumanizeToolkit.length((float)distanceFromStartInKilometers);
    }

    public void setDistanceFromStartInKilometers(double distanceFromStartInKilometers) {
        this.distanceFromStartInKilometers = distanceFromStartInKilometers;
    }

    public int getNodeIndex() {
        return nodeIndex;
    }

    public void setNodeIndex(int nodeIndex) {
        this.nodeIndex = nodeIndex;
    }
    
    public int getExitIndex() {
        return exitIndex;
    }

    public void setExitIndex(int exitIndex) {
        this.exitIndex = exitIndex;
    }

    @Override
    public String toString() {
        // All four ring exit kinds share one roundabout phrase, and STRAIGHT and NONE fall through
        // to an empty string.
        Context context = Mobile4geo.getAppContext();
        if (type == Type.ROTATE_LEFT) {
            return context.getString(R.string.turn_left);
        } else if (type == Type.ROTATE_RIGHT) {
            return context.getString(R.string.turn_right);
        } else if (type == Type.START_ENDPOINT){
            return context.getString(R.string.route_start);
        } else if (type == Type.FINISH_ENDPOINT) {
            return context.getString(R.string.you_will_arrive_to_destination);
        } else if (isRing(this)){
            return context.getString(R.string.roundabout);
        }  
        return "";

    }

    /**
     * True only for the four RING_EXIT kinds; a null tip throws NullPointerException.
     */
    public static boolean isRing(Tip tip) {
        
        return tip.getType() == Type.RING_EXIT_90 || tip.getType() == Type.RING_EXIT_180 ||
                tip.getType() == Type.RING_EXIT_270 || tip.getType() == Type.RING_EXIT_360;
    }
}
