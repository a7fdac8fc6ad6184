// Stand-in for the host app's plug-in info: the version of a loaded plug-in, as the host reports it.
package meri.pluginsdk;

import android.os.Parcel;
import android.os.Parcelable;

public class IPiInfo implements Parcelable {

    public int version;

    public IPiInfo(int version) {
        this.version = version;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(version);
    }

    public static final Creator<IPiInfo> CREATOR = new Creator<IPiInfo>() {
        @Override
        public IPiInfo createFromParcel(Parcel in) {
            return new IPiInfo(in.readInt());
        }

        @Override
        public IPiInfo[] newArray(int size) {
            return new IPiInfo[size];
        }
    };
}
