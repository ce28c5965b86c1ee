/* Stand-in for Share2's Share2: shares one file Uri through the system chooser (ACTION_SEND as
 * application/zip), started for result with the given request code.
 * Written for this project from its callers. */
package gdut.bsx.share2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Share2 {
    private final Builder builder;

    private Share2(Builder builder) {
        this.builder = builder;
    }

    public void shareBySystem() {
        Intent send = new Intent(Intent.ACTION_SEND);
        // The type is fixed here, whereas Share2 takes it from setContentType, which this stub
        // lacks.
        send.setType("application/zip");
        send.putExtra(Intent.EXTRA_STREAM, builder.uri);
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(send, builder.title);
        chooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        builder.activity.startActivityForResult(chooser, builder.requestCode);
    }

    public static class Builder {
        private final Activity activity;
        private Uri uri;
        private String title;
        private int requestCode = -1;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setShareFileUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setOnActivityResult(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Share2 build() {
            return new Share2(this);
        }
    }
}
