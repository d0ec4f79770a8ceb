/* Stand-in for the outside mail service that delivers the lock screen's password-reset code (no mail
 * server can be had here): each message is written as a plain RFC 822 file into the app's private
 * outbox folder (files/outbox), where a test or a developer reads it. */
package mail;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class MailSender {

    private MailSender() {
    }

    public static File getOutbox(Context context) {
        return new File(context.getFilesDir(), "outbox");
    }

    /** Returns false when the message could not be written. */
    public static boolean send(Context context, String to, String subject, String body) {
        File outbox = getOutbox(context);
        if (!outbox.isDirectory() && !outbox.mkdirs()) {
            return false;
        }
        String message = "To: " + to + "\r\nSubject: " + subject + "\r\n\r\n" + body + "\r\n";
        File file = new File(outbox, System.currentTimeMillis() + "_" + outbox.list().length + ".eml");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(message.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
