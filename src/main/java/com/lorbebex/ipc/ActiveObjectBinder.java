package com.lorbebex.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries a live object through a Parcel as a binder. Inside this process the reader gets the
 * same binder back, and with it the object; elsewhere nothing comes back.
 */
public class ActiveObjectBinder extends Binder implements Parcelable {
    private final Object realObject;

    public ActiveObjectBinder(Object realObject) {
        this.realObject = realObject;
    }

    public Object getRealObject() {
        return realObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStrongBinder(this);
    }

    public static final Parcelable.Creator<ActiveObjectBinder> CREATOR = new Parcelable.Creator<ActiveObjectBinder>() {
        @Override
        public ActiveObjectBinder createFromParcel(Parcel source) {
            IBinder binder = source.readStrongBinder();
            return binder instanceof ActiveObjectBinder ? (ActiveObjectBinder) binder : null;
        }

        @Override
        public ActiveObjectBinder[] newArray(int size) {
            return new ActiveObjectBinder[size];
        }
    };
}
