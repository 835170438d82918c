/*
 * Bundles the data of one time card: its type, crew list, crew and company ids, property, times,
 * position and job number. The values are set once through the constructor and are then only read
 * through getters, since the class has no setters.
 */
package com.fensavik.app.library.database.models;

import java.util.ArrayList;

public class TimeCardData {


    private String cardType;
    private ArrayList<CrewMember> crewList;
    private String crewId;
    private String companyId;
    private PropertyInRoute propertyInfo;
    private String endTime;
    private String lat;
    private String lng;
    private String startTime;
    private String jobNumber;

    public String getCardType() {
        return cardType;
    }

    public ArrayList<CrewMember> getCrewList() {
        return crewList;
    }

    public String getCrewId() {
        return crewId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public PropertyInRoute getPropertyInfo() {
        return propertyInfo;
    }

    public String getEndTime() {
        return endTime;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getJobNumber() {
        return jobNumber;
    }

    /**
     * Arguments are positional and mostly strings, so their order matters: endTime comes before
     * lat and lng, and startTime comes after them. The crewList reference is stored as given, so
     * later changes to that list show through getCrewList.
     */
    public TimeCardData(String cardType, ArrayList<CrewMember> crewList, String crewId, String companyId, PropertyInRoute propertyInfo, String endTime, String lat, String lng, String startTime, String jobNumber) {
        this.cardType = cardType;
        this.crewList = crewList;
        this.crewId = crewId;
        this.companyId = companyId;
        this.propertyInfo = propertyInfo;
        this.endTime = endTime;
        this.lat = lat;
        this.lng = lng;
        this.startTime = startTime;
        this.jobNumber = jobNumber;
    }

}
