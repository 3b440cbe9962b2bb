package com.velrivik.lib.ble.entity;

import android.os.Parcel;
import android.os.ParcelUuid;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * What BleBaseUtil.parseData reads from a scan record: the advertised service UUIDs, the local
 * name, and the data of the manufacturer-specific (0xFF) and 16-bit service data (0x16) fields,
 * each whole as it follows the field's type byte (so with the company id or the service UUID
 * first); fields that are absent stay null.
 */
public class ParsedUuid implements Parcelable {
    public List<UUID> uuids = new ArrayList<>();
    public String localName;
    public byte[] manufacturer;
    public byte[] serviceData;

    public ParsedUuid() {
    }

    protected ParsedUuid(Parcel in) {
        for (ParcelUuid uuid : in.createTypedArrayList(ParcelUuid.CREATOR)) {
            uuids.add(uuid.getUuid());
        }
        localName = in.readString();
        manufacturer = in.createByteArray();
        serviceData = in.createByteArray();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        List<ParcelUuid> list = new ArrayList<>();
        for (UUID uuid : uuids) {
            list.add(new ParcelUuid(uuid));
        }
        dest.writeTypedList(list);
        dest.writeString(localName);
        dest.writeByteArray(manufacturer);
        dest.writeByteArray(serviceData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParsedUuid> CREATOR = new Creator<ParsedUuid>() {
        @Override
        public ParsedUuid createFromParcel(Parcel in) {
            return new ParsedUuid(in);
        }

        @Override
        public ParsedUuid[] newArray(int size) {
            return new ParsedUuid[size];
        }
    };
}
