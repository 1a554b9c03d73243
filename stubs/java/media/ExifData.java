// Stand-in for the EXIF reader's raw data: the image's XMP packet, where tags read as name="value".
package media;

import android.media.ExifInterface;

public final class ExifData {
  /** The XMP bytes of the image, or none. */
  public static byte[] toBytes(ExifInterface exif) {
    byte[] xmp = exif.getAttributeBytes(ExifInterface.TAG_XMP);
    return xmp != null ? xmp : new byte[0];
  }
}
