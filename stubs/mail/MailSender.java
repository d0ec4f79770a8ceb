/* Stand-in for the outside mail service that delivers the lock screen's password-reset code and the
 * intruder photos (no mail server can be had here): each message is written as a plain RFC 822 file
 * into the app's private outbox folder (files/outbox), a photo as a base64 MIME attachment, where a
 * test or a developer reads it. */
package mail;

import android.content.Context;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class MailSender {

    private static final String BOUNDARY = "outbox-part";

    private MailSender() {
    }

    public static File getOutbox(Context context) {
        return new File(context.getFilesDir(), "outbox");
    }

    /** Returns false when the message could not be written. */
    public static boolean send(Context context, String to, String subject, String body) {
        return send(context, to, subject, body, null);
    }

    /** The same, with a JPEG photo attached when photo is not null. */
    public static boolean send(Context context, String to, String subject, String body, File photo) {
        File outbox = getOutbox(context);
        if (!outbox.isDirectory() && !outbox.mkdirs()) {
            return false;
        }
        File file = new File(outbox, System.currentTimeMillis() + "_" + outbox.list().length + ".eml");
        String message = "To: " + to + "\r\nSubject: " + subject + "\r\n";
        try {
            if (photo == null) {
                message += "\r\n" + body + "\r\n";
            } else {
                byte[] data = new byte[(int) photo.length()];
                try (DataInputStream in = new DataInputStream(new FileInputStream(photo))) {
                    in.readFully(data);
                }
                message += "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"" + BOUNDARY + "\"\r\n\r\n"
                        + "--" + BOUNDARY + "\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + body + "\r\n"
                        + "--" + BOUNDARY + "\r\nContent-Type: image/jpeg; name=\"" + photo.getName() + "\"\r\n"
                        + "Content-Transfer-Encoding: base64\r\n"
                        + "Content-Disposition: attachment; filename=\"" + photo.getName() + "\"\r\n\r\n"
                        + Base64.encodeToString(data, Base64.DEFAULT).replace("\n", "\r\n")
                        + "\r\n--" + BOUNDARY + "--\r\n";
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(message.getBytes(StandardCharsets.UTF_8));
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
