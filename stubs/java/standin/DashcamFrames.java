package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * Part of the dashcam stand-in (DashcamStandIn): draws the camera pictures it sends (640x360 JPEG
 * with the camera name, date and time and a moving road mark) and makes its sound (8 kHz 16-bit
 * mono PCM, a quiet tone, a different pitch per camera).
 */
final class DashcamFrames {

    static final int WIDTH = 640;
    static final int HEIGHT = 360;
    static final int SAMPLE_RATE = 8000;

    private DashcamFrames() {
    }

    /**
     * @param camera 1 front, 2 rear
     * @param epochMs the moment the picture shows
     * @param mode e.g. "LIVE", "PLAYBACK", "DOWNLOAD", "THUMBNAIL"
     * @param detail a second line (file name or empty)
     */
    static synchronized byte[] jpeg(int camera, long epochMs, String mode, String detail) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // 天空和路面
        Color sky = camera == 2 ? new Color(70, 40, 90) : new Color(40, 90, 150);
        g.setPaint(new GradientPaint(0, 0, sky, 0, HEIGHT / 2f, sky.brighter()));
        g.fillRect(0, 0, WIDTH, HEIGHT / 2);
        g.setColor(new Color(60, 60, 60));
        g.fillRect(0, HEIGHT / 2, WIDTH, HEIGHT / 2);
        // 路中间的虚线随时间移动，看得出画面在动
        g.setColor(Color.WHITE);
        g.setStroke(new BasicStroke(6));
        int phase = (int) ((epochMs / 40) % 60);
        for (int y = HEIGHT / 2 + phase - 60; y < HEIGHT; y += 60) {
            int y0 = Math.max(HEIGHT / 2, y);
            int y1 = Math.min(HEIGHT, y + 30);
            if (y1 > y0) {
                g.drawLine(WIDTH / 2, y0, WIDTH / 2, y1);
            }
        }
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 44));
        g.drawString(camera == 2 ? "REAR" : "FRONT", 24, 60);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 22));
        g.drawString(mode, 24, 92);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 40));
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(epochMs));
        g.setColor(Color.BLACK);
        g.drawString(time, 26, HEIGHT - 38);
        g.setColor(Color.YELLOW);
        g.drawString(time, 24, HEIGHT - 40);
        if (detail != null && detail.length() > 0) {
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 18));
            g.setColor(Color.WHITE);
            g.drawString(detail, 24, HEIGHT - 12);
        }
        g.dispose();
        try {
            ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(0.7f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            MemoryCacheImageOutputStream out = new MemoryCacheImageOutputStream(bos);
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
            writer.dispose();
            out.close();
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * PCM 16-bit little-endian mono at 8 kHz for [epochMs, epochMs + ms): a quiet tone, 440 Hz front,
     * 660 Hz rear, its phase taken from the time so chunks join up.
     */
    static byte[] pcm(int camera, long epochMs, int ms) {
        int samples = SAMPLE_RATE * ms / 1000;
        byte[] data = new byte[samples * 2];
        double freq = camera == 2 ? 660 : 440;
        long first = epochMs * SAMPLE_RATE / 1000;
        for (int i = 0; i < samples; i++) {
            double t = (double) (first + i) / SAMPLE_RATE;
            short v = (short) (Math.sin(2 * Math.PI * freq * t) * 3000);
            data[2 * i] = (byte) v;
            data[2 * i + 1] = (byte) (v >> 8);
        }
        return data;
    }
}
