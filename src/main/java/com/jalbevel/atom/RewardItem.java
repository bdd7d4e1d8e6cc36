/*
 * An immutable record of one granted reward that can travel inside a Parcel. writeToParcel and
 * CREATOR must keep the same sequence (rid, itemKey, itemQty, rwdSeq, adName), because the values
 * are read back purely by position; changing one side alone shifts every field after the change.
 */
package com.jalbevel.atom;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 지급된 리워드 한 건. REWARD_RECEIVED 방송의 RewardDetails에 담겨 전달된다.
 */
public final class RewardItem implements Parcelable {
    private final String rid;
    private final String itemKey;
    private final int itemQty;
    private final int rwdSeq;
    private final String adName;

    public static final Creator<RewardItem> CREATOR = new Creator<RewardItem>() {

        @Override
        public RewardItem createFromParcel(Parcel source) {
            // Java evaluates arguments left to right, so these reads follow the write order
            // exactly.
            return new RewardItem(source.readString(), source.readString(), source.readInt(), source.readInt(), source.readString());
        }

        @Override
        public RewardItem[] newArray(int size) {
            return new RewardItem[size];
        }
    };

    public RewardItem(String rid, String itemKey, int itemQty, int rwdSeq, String adName) {
        this.rid = rid;
        this.itemKey = itemKey;
        this.itemQty = itemQty;
        this.rwdSeq = rwdSeq;
        this.adName = adName;
    }

    public String getRewardId() {
        return rid;
    }

    public int getRewardSequence() {
        return rwdSeq;
    }

    public String describe() {
        return "rid:" + rid + ", itemKey:" + itemKey + ", itemQty:" + itemQty + ", rwdSeq:" + rwdSeq + ", adName:" + adName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(rid);
        dest.writeString(itemKey);
        dest.writeInt(itemQty);
        dest.writeInt(rwdSeq);
        dest.writeString(adName);
    }
}
