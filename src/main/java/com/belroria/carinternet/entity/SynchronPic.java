/*
 * Describes one picture to sync from a trip for the t_synchron_pic table: time range, download
 * url, local file path, trip id, done and lock flags, plate and user. Identity is the file path
 * alone: equals and hashCode use only img_filepath, so two records for the same file match in sets
 * and maps whatever their other fields hold. As a Parcelable it can be passed through Android
 * bundles, and writeToParcel and CREATOR must keep the same field order.
 */
package com.belroria.carinternet.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belroria.carinternet.annotation.Column;
import com.belroria.carinternet.annotation.Table;

@Table("t_synchron_pic")
public class SynchronPic extends BaseEntity implements Parcelable {
	public SynchronPic() {
		super();
	}

	@Column
	public String startTime;
	@Column
	public String endTime;
	@Column
	public long l_starttime;
	@Column
	public long l_endtime;
	@Column
	public int isDone;
	@Column
	public long imgae_time;
	@Column
	public String img_down_url;
	@Column
	public String img_filepath;
	@Column
	public int trip_id;
	@Column
	public int isLock;
    @Column
	public String car_number;
	@Column
	public String userid;
	public static final int DONE_LOCK_NOT = 0;
	public  static final int DONE_LOCK_OK = 1;


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Gives 31 plus the path hash, or 31 when the path is null, which agrees with equals
		// treating two null paths as equal.
		result = prime * result + ((img_filepath == null) ? 0 : img_filepath.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// Because of getClass, a subclass instance never equals a SynchronPic, even with the same
		// path.
		if (getClass() != obj.getClass()) return false;
		SynchronPic other = (SynchronPic) obj;
		if (img_filepath == null) {
			if (other.img_filepath != null) return false;
		} else if (!img_filepath.equals(other.img_filepath)) return false;

		return true;
	}

    @Override
    public String toString() {
        // createDate and updateDate come from BaseEntity.
        return "SynchronPic{" +
                "createDate='" + createDate + '\'' +
                ", updateDate='" + updateDate + '\'' +
                "startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", l_starttime=" + l_starttime +
                ", l_endtime=" + l_endtime +
                ", isDone=" + isDone +
                ", imgae_time=" + imgae_time +
                ", img_down_url='" + img_down_url + '\'' +
                ", img_filepath='" + img_filepath + '\'' +
                ", trip_id=" + trip_id +
                ", isLock=" + isLock +
                ", car_number='" + car_number + '\'' +
                ", userid='" + userid + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes twelve fields but not identity or the BaseEntity fields, so an object rebuilt by
        // CREATOR has those at the values the no-argument constructor gives.
        dest.writeString(startTime);
        dest.writeString(endTime);
        dest.writeLong(l_starttime);
        dest.writeLong(l_endtime);
        dest.writeInt(isDone);
        dest.writeLong(imgae_time);
        dest.writeString(img_down_url);
        dest.writeString(img_filepath);
        dest.writeInt(trip_id);
        dest.writeInt(isLock);
        dest.writeString(car_number);
        dest.writeString(userid);
    }

    public static final Creator<SynchronPic> CREATOR = new Creator<SynchronPic>() {
        @Override
        public SynchronPic createFromParcel(Parcel source) {
            // Reads in exactly the write order; a field added in only one method, or at a
            // different position, shifts every value after it.
            SynchronPic synchronPic = new SynchronPic();
            synchronPic.startTime = source.readString();
            synchronPic.endTime = source.readString();
            synchronPic.l_starttime = source.readLong();
            synchronPic.l_endtime = source.readLong();
            synchronPic.isDone = source.readInt();
            synchronPic.imgae_time = source.readLong();
            synchronPic.img_down_url = source.readString();
            synchronPic.img_filepath = source.readString();
            synchronPic.trip_id = source.readInt();
            synchronPic.isLock = source.readInt();
            synchronPic.car_number = source.readString();
            synchronPic.userid = source.readString();
            return synchronPic;
        }

        @Override
        public SynchronPic[] newArray(int size) {
            return new SynchronPic[size];
        }
    };
}
