/*
 * Wraps a list of RewardItem objects as a Parcelable so the list can travel in an Intent extra.
 * writeToParcel writes the list with one writeList call, and CREATOR rebuilds it through the
 * private constructor's matching readList.
 */
package com.jalbevel.atom;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class RewardDetails implements Parcelable {
    /**
     * Null after the public constructor until setRewards is called; getRewardCount treats null as
     * zero.
     */
    private List<RewardItem> rewards;

    /** Creator implementation */
    public static final Creator<RewardDetails> CREATOR = new Creator<RewardDetails>() {

        @Override
        public RewardDetails createFromParcel(Parcel source) {
            return new RewardDetails(source);
        }

        @Override
        public RewardDetails[] newArray(int size) {
            return new RewardDetails[size];
        }

    };

    public RewardDetails() {}

    /** constructor for Creator.createFromParcel() */
    private RewardDetails(Parcel source) {
        this.rewards = new ArrayList<RewardItem>();
        // Reads back the single list written in writeToParcel, using this class's loader to
        // instantiate the elements.
        source.readList(this.rewards, RewardDetails.class.getClassLoader());
    }

    /**
     * This method is reward count.<br/>
     *
     */
    public int getRewardCount() {
        if(rewards == null) {
            return 0;
        } else {
            return rewards.size();
        }
    }

    public void setRewards(List<RewardItem> rewards) {
        this.rewards = rewards;
    }

    /**
     * This method is reward list<br/>
     *
     */
    public List<RewardItem> getRewards() {
        return rewards;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(rewards);
    }

}
