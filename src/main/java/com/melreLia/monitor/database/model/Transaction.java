/*
 * Plain value holder for one transaction, with ten string fields set by whichever code parses the
 * source. unitNo and trCurrentPtr have setters but no getters, so this class cannot give them back
 * to a caller.
 */
package com.melreLia.monitor.database.model;

/**
 * One controller transaction, from the live list, a pushed event or the history report.
 */
public class Transaction {
    private String cardNo;
    private String cardName;
    private String trCode;
    private String trName;
    private String doorName;
    private String unitNo;
    /**
     * The date and time are stored as given text; nothing here parses or checks their format.
     */
    private String dateTime;
    private String trCurrentPtr;
    private String entryCamera;
    private String exitCamera;

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getTrCode() {
        return trCode;
    }

    public void setTrCode(String trCode) {
        this.trCode = trCode;
    }

    public String getTrName() {
        return trName;
    }

    public void setTrName(String trName) {
        this.trName = trName;
    }

    public String getDoorName() {
        return doorName;
    }

    public void setDoorName(String doorName) {
        this.doorName = doorName;
    }

    /**
     * Write-only through this class, since unitNo has no getter.
     */
    public void setUnitNo(String unitNo) {
        this.unitNo = unitNo;
    }

    public String getDateTime() {
        return dateTime;
    }

    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * Like unitNo, trCurrentPtr can be set but not read back here.
     */
    public void setTrCurrentPtr(String trCurrentPtr) {
        this.trCurrentPtr = trCurrentPtr;
    }

    public String getEntryCamera() {
        return entryCamera;
    }

    public void setEntryCamera(String entryCamera) {
        this.entryCamera = entryCamera;
    }

    public String getExitCamera() {
        return exitCamera;
    }

    public void setExitCamera(String exitCamera) {
        this.exitCamera = exitCamera;
    }
}
