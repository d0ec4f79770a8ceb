package event.message;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

import y4.b1_2;

/**
 * Immutable event message. Fields go to and come from a Parcel in one fixed order.
 */
public final class EventMessage implements w3.a_2.b_2 {


    /**
     * Identifies the event message scheme.
     */
    public final String schemeIdUri;
    /**
     * The time of the event, in milliseconds.
     */
    public final long startTime;
    /**
     * The value of this event.
     */
    public final String value;
    /**
     * The identifier of this event message.
     */
    public final long id;
    /**
     * The body of this event message.
     */
    public final byte[] messageData;
    private int cachedHashCode;
    /**
     * @param schemeIdUri Identifies the event message scheme.
     * @param value The value of this event.
     * @param startTime The time of the event, in milliseconds.
     * @param id The identifier of this event message.
     * @param messageData The body of this event message.
     */
    public EventMessage(
            String schemeIdUri, String value, long startTime, long id, byte[] messageData) {
        this.schemeIdUri = schemeIdUri;
        this.value = value;
        this.startTime = startTime;
        this.id = id;
        // The array is kept as given, not copied.
        this.messageData = messageData;
    }

    /* package */ EventMessage(Parcel in) {
        // Reads must keep the order of writeToParcel: two strings, two longs, then the byte array.
        this.schemeIdUri = b1_2.g(in.readString());
        this.value = b1_2.g(in.readString());
        this.startTime = in.readLong();
        this.id = in.readLong();
        this.messageData = b1_2.g(in.createByteArray());
    }

    // Parcelable implementation.
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(schemeIdUri);
        dest.writeString(value);
        dest.writeLong(startTime);
        dest.writeLong(id);
        dest.writeByteArray(messageData);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        EventMessage other = (EventMessage) obj;
        // The byte arrays are compared by content, not identity.
        return startTime == other.startTime && id == other.id
                && b1_2.c(schemeIdUri, other.schemeIdUri)
                && b1_2.c(value, other.value)
                && Arrays.equals(messageData, other.messageData);
    }

    @Override
    public int hashCode() {
        // 0 marks "not computed yet", so a message whose hash really is 0 is recomputed on each
        // call.
        if (cachedHashCode == 0) {
            int result = 17;
            result = 31 * result + (schemeIdUri != null ? schemeIdUri.hashCode() : 0);
            result = 31 * result + (value != null ? value.hashCode() : 0);
            // Folds the long into an int. For example, 0x100000002 XOR 1 is 0x100000003, which
            // casts to 3.
            result = 31 * result + (int) (startTime ^ (startTime >>> 32));
            result = 31 * result + (int) (id ^ (id >>> 32));
            result = 31 * result + Arrays.hashCode(messageData);
            cachedHashCode = result;
        }
        return cachedHashCode;
    }

    @Override
    public String toString() {
        // Leaves out startTime and messageData.
        return "EMSG: scheme=" + schemeIdUri + ", id=" + id + ", value=" + value;
    }

    /**
     * Android rebuilds the message through this static CREATOR field.
     */
    public static final Parcelable.Creator<EventMessage> CREATOR = new Parcelable.Creator<EventMessage>() {
        @Override
        public EventMessage createFromParcel(Parcel in) {
            return new EventMessage(in);
        }

        @Override
        public EventMessage[] newArray(int size) {
            return new EventMessage[size];
        }
    };

}
