/*
 * Provides static helpers for reading classpath resources: a big-endian unsigned 16-bit reader, a
 * fixed-length byte copier, a loader for length-prefixed short arrays and an image loader. The two
 * loaders print the failing path and return null instead of throwing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

  public static int readUnsignedShort(InputStream is) throws IOException {
          int ch1 = is.read();
          int ch2 = is.read();
          // Masking with 255 keeps each byte unsigned, so an end-of-stream -1 becomes 0xFF. For
          // example, the bytes 0x01 and 0x2C give 300.
          return (ch1 & 255) << 8 | (ch2 & 255);
      }
  // 始终从数组开头写入, off 未被使用
  public static int readBytes(InputStream is, byte[] b, int off, int len) {
      try{
        // The loop does not stop at end of stream, so any slots left after the data runs out get
        // (byte)-1, and len is still returned.
        for(int i = 0 ; i < len; i++)
          b[i]=(byte)is.read();
        return len;
      }catch(Exception ex){return -1;}
     }
    // 读取角色脚本数据(短整型数组)
    public static short[] loadShortArray(String path) {

        try {
            // The path must start with "/". A missing resource leads to null being returned.
            DataInputStream in = new DataInputStream(ImageLoader.class.getResourceAsStream(path));

            // The first big-endian signed short is the element count. A negative count makes the
            // array creation throw, which lands in the catch and returns null.
            short[] datas = new short[in.readShort()];

            for (short i = 0; i < datas.length; i++) {
                datas[i] = in.readShort();
            }
            in.close();

            return datas;
        }
        catch (Exception e) {

            System.out.println("ActorScript: err=" + path);
            return null;
        }
    }

    // 创建新图片
    public static Image load(String path) {

        try {
            return Image.createImage(path);
        }
        catch (IOException e) {

            System.out.println("LoadingImage err:" + path);
            return null;
        }
    }
}
