// Part of the ERP server stand-in used for development and tests (NOT the real ERP server).
// The table rows of the stand-in, as read from seed.json. Code fields hold code ids.
package erpstub;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class Rows {
    private Rows() {}

    /** sys_code: a dictionary entry; pid 0 for the group rows (763 物业用途 ...). */
    static final class Code {
        Integer id;
        Integer pid;
        String name;
    }

    /** bus_area: city (pid 0) -> urban area / district (bus1) -> business circle (bus2). */
    static final class Area {
        Integer id;
        Integer pid;
        String name;
    }

    /** house_dict: an estate of a company, located in an area (usually a business circle). */
    static final class Estate {
        Integer id;
        Integer companyId;
        Integer busId;
        String name;
        List<Building> buildings = new ArrayList<>();
    }

    /** A building of an estate: its units, and rooms numbered floor*100 + 1..perFloor on floors 1..floors. */
    static final class Building {
        String name;
        List<String> units = new ArrayList<>();
        int floors;
        int perFloor;
    }

    /** house: all code fields are code ids (as text); hall/balcony/... are typed text outside the residential group. */
    static final class House {
        Integer id;
        Integer companyId;
        String serialNumber;
        Integer houseDict;
        String ridgepole;
        String houseNo;
        Integer floor;
        Integer totalFloor;
        String purpose, tradeWay, state, limits, source, entrustWay, decorate;
        String location, hall, defend, balcony, toward, type, storage, amount, within;
        Float acreage, marketPrice, marketArea, hirePrice, hireArea;
        String urbanAreaId, districtId;
        String owner, phoneNumber, memo, housingYear, keyNo, yijiaTag;
        Boolean quality, focus, urgencySell, taobaoPool;
        Integer schoolNum;
        Integer attrBroker, importBroker, entrustBroker;
        Date importDate, entrustDate, followDate;
        Integer follow;
    }

    /** house_photo: path (under /rerp) of a seeded picture (generated PNG) or an uploaded file. */
    static final class Photo {
        Integer id;
        Integer houseId;
        String path;
        Integer uploader;
        transient Path file; // uploaded file, else null
    }

    /** customer: code fields are code ids; room/hall/wei/ytai are typed text for factory/hotel. */
    static final class Customer {
        Integer id;
        Integer companyId;
        String customerNo, customer, phone, status, business, usages, units, pupr, fixtrue, mold, location;
        String room, hall, wei, ytai;
        String urbanAreaId, district;
        Float area1, area2, price1, price2;
        String remark, houseName;
        Integer importBroker, attrBroker;
        Date entrDate, modifyDate, followDate;
        Integer follow;
    }

    /** follow: type "house" or "custom"; method is a code id; state 1 pending / 2 approved / 3 rejected. */
    static final class Follow {
        Integer id;
        String type;
        Integer targetId;
        Integer method;
        String no;
        String content;
        Integer authorId;
        Date followDate;
        String validity;
        String state;
    }

    /** favorite: type 1 house, 2 customer. */
    static final class Favorite {
        Integer userId;
        Integer type;
        Integer targetId;
    }

    /** recent_view: type 1 house, 2 customer. */
    static final class View {
        Integer userId;
        Integer type;
        Integer targetId;
        Date viewed;
    }

    /** chat_message: from authorId to empId. */
    static final class Message {
        Integer id;
        Integer authorId;
        Integer empId;
        String content;
        String msgType;
        Date send;
        boolean read;
    }

    /** app_release: fileName served under /clientUpdate/; generate = build a small (unsigned, non-APK) zip at start. */
    static final class Release {
        String type;
        String version;
        String fileName;
        Date date;
        boolean generate;
    }
}
