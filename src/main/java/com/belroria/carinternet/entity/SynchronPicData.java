/*
 * Parcelable holder for a synced picture's id, time, download url, file path and done and lock
 * flags, with no table annotations. writeToParcel and CREATOR handle the fields in the same order:
 * identity, time, url, path, isDone, isLock.
 */
package com.belroria.carinternet.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class SynchronPicData implements Parcelable {
	public long identity ;
	public long imgae_time;
	public String img_down_url;
	public String img_filepath;
	public int isDone;
	public int isLock;
	

	
	public SynchronPicData() {
		super();
	}

	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(identity);
		dest.writeLong(imgae_time);
		dest.writeString(img_down_url);
		dest.writeString(img_filepath);
		dest.writeInt(isDone);
		dest.writeInt(isLock);
	}

	public static final Parcelable.Creator<SynchronPicData> CREATOR = new Parcelable.Creator<SynchronPicData>() {
		public SynchronPicData createFromParcel(Parcel in) {
			// Changing the order on one side alone would mix up values, e.g. reading a long where
			// a string was written.
			SynchronPicData synchronPic = new SynchronPicData();
			synchronPic.identity = in.readLong();
			synchronPic.imgae_time = in.readLong();
			synchronPic.img_down_url = in.readString();
			synchronPic.img_filepath = in.readString();
			synchronPic.isDone = in.readInt();
			synchronPic.isLock = in.readInt();
			return synchronPic;
		}

		public SynchronPicData[] newArray(int size) {
			return new SynchronPicData[size];
		}
	};
}
