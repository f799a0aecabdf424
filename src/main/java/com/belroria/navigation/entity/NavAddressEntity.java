package com.belroria.navigation.entity;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;
import com.belroria.carinternet.entity.BaseEntity;

/**
 * 导航历史地址
 */
@Table("t_nav_historyaddress_hint")
public class NavAddressEntity extends BaseEntity {

    @Column
    public String address;
    @Column
    public String city;
    @Column
    public String cityCode;
    @Column
    public String latitude;
    @Column
    public String longitude;

    public NavAddressEntity() {
    }

    public NavAddressEntity(String address, String city, String cityCode) {
        this.address = address;
        this.city = city;
        this.cityCode = cityCode;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
