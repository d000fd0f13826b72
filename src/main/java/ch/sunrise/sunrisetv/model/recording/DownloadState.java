/*
 * Describes where one download stands: its id, local location, progress, lifecycle Case and any
 * DownloadDependency holding it back. Instances come from explicit values, from a stored
 * DownloadEntity or from a Parcel, and equals and hashCode compare all five fields.
 * getReadableStateMessage picks the user-facing text, where a dependency's message wins over the
 * case's message. Both enums are parcelled by ordinal, so reordering Case or DownloadDependency
 * constants changes how existing parcels decode.
 */
package ch.sunrise.sunrisetv.model.recording;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import ch.sunrise.sunrisetv.R;

import greendao.DownloadEntity;

public class DownloadState implements Parcelable
{

    /**
     * Lifecycle cases of a download; DownloadEntity stores them by name, so renaming a constant
     * breaks valueOf on stored entries.
     */
    public enum Case
    {
        DOWNLOADED,
        DOWNLOADABLE,
        DOWNLOAD_PATH,
        DOWNLOADING,
        DOWNLOAD_PAUSED,
        DOWNLOAD_FAILED_DISK_CAPACITY,
        DOWNLOAD_FAILED,
        DOWNLOAD_DELETED,
        PENDING,
        CHECK_DEPENDENCY;

        public static String getReadableMessage(Context context, Case downloadCase)
        {
            // Only PENDING, DOWNLOAD_PAUSED, DOWNLOADED and DOWNLOADING get text; every other case
            // and null return an empty string.
            String message = "";

            if(downloadCase != null)
            {
                switch (downloadCase)
                {
                    case PENDING:
                    {
                        message = context.getString(R.string.download2go_state_pending);
                        break;
                    }
                    case DOWNLOAD_PAUSED:
                    {
                        // Paused downloads show the downloading text rather than a separate paused
                        // message.
                        message = context.getString(R.string.download2go_state_downloading);
                        break;
                    }
                    case DOWNLOADED:
                    {
                        message = context.getString(R.string.download2go_state_downloaded);
                        break;
                    }
                    case DOWNLOADING:
                    {
                        message = context.getString(R.string.download2go_state_downloading);
                        break;
                    }
                    default:
                }
            }

            return message;
        }
    }

    /**
     * Public and non-final static; nothing in this class limits mProgress to it.
     */
    public static int MAX_PROGRESS = 100;

    private long mDownloadId;
    private String mDownloadLocation;
    private int mProgress;
    private Case mCase;
    private DownloadDependency mDownloadDependency;

    public DownloadState(long downloadId, String downloadLocation, int progress, Case downloadCase, DownloadDependency downloadDependency)
    {
        mDownloadId = downloadId;
        mDownloadLocation = downloadLocation;
        mProgress = progress;
        mCase = downloadCase;
        mDownloadDependency = downloadDependency;
    }

    public Case getCase()
    {
        return mCase;
    }

    public DownloadDependency getDownloadDependency()
    {
        return mDownloadDependency;
    }

    public long getDownloadId()
    {
        return mDownloadId;
    }

    public String getDownloadLocation()
    {
        return mDownloadLocation;
    }

    public int getProgress()
    {
        return mProgress;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // Compares exact classes, so a subclass instance never equals a DownloadState.
        if (o == null || DownloadState.class != o.getClass())
            return false;

        DownloadState that = (DownloadState) o;

        if (mDownloadId != that.mDownloadId)
            return false;
        if (mProgress != that.mProgress)
            return false;
        if (mDownloadLocation != null ? !mDownloadLocation.equals(that.mDownloadLocation) : that.mDownloadLocation != null)
            return false;
        if (mCase != that.mCase)
            return false;
        return mDownloadDependency == that.mDownloadDependency;

    }

    @Override
    public int hashCode()
    {
        // Folds the 64-bit id into 32 bits by XOR of its upper and lower halves, e.g. id
        // 0x100000001 gives 0x100000000, which casts to int 0. Each later field is mixed in with
        // the 31 multiplier, and null fields add 0, matching the null handling in equals.
        int result = (int) (mDownloadId ^ (mDownloadId >>> 32));
        result = 31 * result + (mDownloadLocation != null ? mDownloadLocation.hashCode() : 0);
        result = 31 * result + mProgress;
        result = 31 * result + (mCase != null ? mCase.hashCode() : 0);
        result = 31 * result + (mDownloadDependency != null ? mDownloadDependency.hashCode() : 0);
        return result;
    }

    @Override
    public String toString()
    {
        return "DownloadState{" +
                "mDownloadId=" + mDownloadId +
                ", mDownloadLocation='" + mDownloadLocation + '\'' +
                ", mProgress=" + mProgress +
                ", mCase=" + mCase +
                ", mDownloadDependency=" + mDownloadDependency +
                '}';
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeLong(this.mDownloadId);
        dest.writeString(this.mDownloadLocation);
        dest.writeInt(this.mProgress);
        // Enums are written as ordinals with -1 for null; the Parcel constructor maps -1 back to
        // null.
        dest.writeInt(this.mCase == null ? -1 : this.mCase.ordinal());
        dest.writeInt(this.mDownloadDependency == null ? -1 : this.mDownloadDependency.ordinal());
    }

    public DownloadState(DownloadEntity downloadEntity)
    {
        mDownloadId = downloadEntity.getOwnerId();
        mDownloadLocation = downloadEntity.getLocalPath();
        // Throws if the entity title is not the exact name of a Case constant.
        mCase = Case.valueOf(downloadEntity.getTitle());
        // Progress stays at 0 and the dependency is forced to NONE, so a state loaded from storage
        // always shows its case's message in getReadableStateMessage.
        mDownloadDependency = DownloadDependency.NONE;
    }

    protected DownloadState(Parcel in)
    {
        // Reads fields in the exact order writeToParcel writes them: id, location, progress, case,
        // dependency.
        this.mDownloadId = in.readLong();
        this.mDownloadLocation = in.readString();
        this.mProgress = in.readInt();
        int tmpMCase = in.readInt();
        // An ordinal beyond the current constants throws ArrayIndexOutOfBoundsException.
        this.mCase = tmpMCase == -1 ? null : Case.values()[tmpMCase];
        int tmpMDownloadDependency = in.readInt();
        this.mDownloadDependency = tmpMDownloadDependency == -1 ? null : DownloadDependency.values()[tmpMDownloadDependency];
    }

    public static final Parcelable.Creator<DownloadState> CREATOR = new Parcelable.Creator<DownloadState>()
    {
        @Override
        public DownloadState createFromParcel(Parcel source)
        {
            return new DownloadState(source);
        }

        @Override
        public DownloadState[] newArray(int size)
        {
            return new DownloadState[size];
        }
    };

    public static String getReadableStateMessage(Context context, DownloadState downloadState)
    {
        // A null state gives an empty string.
        String message = "";

        if(downloadState != null)
        {
            DownloadDependency downloadDependency = downloadState.getDownloadDependency();
            // A null dependency counts as existing here, so it goes to
            // DownloadDependency.getReadableMessage and yields an empty string.
            boolean dependencyExists = downloadDependency != DownloadDependency.NONE;

            // Example: case DOWNLOADING with dependency AWAIT_WIFI shows the not-available text,
            // not the downloading text; with NONE it shows the downloading text.
            message = dependencyExists ? DownloadDependency.getReadableMessage(context, downloadDependency) :
                    Case.getReadableMessage(context, downloadState.getCase());
        }

        return message;
    }
}
