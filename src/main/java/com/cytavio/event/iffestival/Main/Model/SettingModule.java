/*
 * Process-wide singleton, created on the first getInstance call, that holds shared state: a map of
 * card section info keyed by string, the current seat list, and the clock offset that
 * TimeSyncService writes each time a time sample arrives.
 */
package com.cytavio.event.iffestival.Main.Model;

import com.cytavio.event.iffestival.RestAPI.Model.SeatList;
import com.cytavio.event.iffestival.RestAPI.Model.VOVCardSectionInfo;

import java.util.HashMap;

/**
 * 멤버 변수 설정 Model
 */
public class SettingModule {
    private static SettingModule instance;

    private HashMap<String, VOVCardSectionInfo> cardSectionMap;

    private SeatList seatList;

    private long diffTime;

    private SettingModule(){
        cardSectionMap = new HashMap<>();
    }

    /**
     * Creates the instance on first use. After destroyInstance, the next call builds a fresh one
     * with an empty map and no seat list.
     */
    public static SettingModule getInstance(){
        if(instance == null){
            instance = new SettingModule();
        }
        return instance;
    }

    /**
     * True before the first getInstance call and again after destroyInstance.
     */
    public static boolean isNotRunningApp(){
        if(instance == null){ return true; }
        return false;
    }

    public static void destroyInstance(){
        instance = null;
    }

    public void setSeatList(SeatList seatList){ this.seatList = seatList; }

    public SeatList getSeatList(){ return this.seatList; }

    public HashMap<String, VOVCardSectionInfo> getCardSectionMap(){ return this.cardSectionMap; }

    public void setOffset(long diffTime){
        this.diffTime = diffTime;
    }

    public long getOffset(){
        return this.diffTime;
    }
}
