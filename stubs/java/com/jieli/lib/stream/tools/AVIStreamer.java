package com.jieli.lib.stream.tools;

import com.jieli.lib.stream.interfaces.OnRecordListener;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the Jieli DV SDK's AVIStreamer: writes the frames it is given into an AVI file
 * (RIFF, one MJPEG video stream "00dc" and one PCM audio stream "01wb", with an idx1 index) in the
 * folder set by setFilePath. The headers' sizes and lengths are filled in by stopRecording.
 */
public class AVIStreamer {

    /** 剩余空间少于这个就报 -4 */
    private static final long MIN_FREE_SPACE = 1024 * 1024;

    private volatile OnRecordListener mListener;
    private int mSampleRate = 8000;
    private int mBits = 16;
    private int mChannels = 1;
    private int mFps = 30;
    private int mWidth = 640;
    private int mHeight = 360;
    private String mDir;

    private RandomAccessFile mFile;
    private String mPath;
    private long mMoviStart;
    private int mVideoFrames;
    private long mAudioBytes;
    private int mMaxChunk;
    private final List<int[]> mIndex = new ArrayList<>();
    // 头里要回填的位置
    private long mPosTotalFrames;
    private long mPosVideoLength;
    private long mPosAudioLength;
    private long mPosSuggested;

    public AVIStreamer() {
    }

    public void configureAudio(int sampleRate, int bits, int channels) {
        mSampleRate = sampleRate;
        mBits = bits;
        mChannels = channels;
    }

    public void configureVideo(int fps, int width, int height) {
        mFps = fps;
        mWidth = width;
        mHeight = height;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        mListener = listener;
    }

    /** 文件放在这个目录下，名字由这里取 */
    public void setFilePath(String dir) {
        mDir = dir;
    }

    public synchronized boolean isRecording() {
        return mFile != null;
    }

    public void startRecording() {
        String path;
        synchronized (this) {
            if (mFile != null || mDir == null) {
                return;
            }
            File dir = new File(mDir);
            dir.mkdirs();
            if (dir.getUsableSpace() < MIN_FREE_SPACE) {
                fail("storage full");
                return;
            }
            File file = new File(dir, "AVI_" + new SimpleDateFormat("yyyyMMddHHmmss_SSS", Locale.US).format(new Date()) + ".avi");
            try {
                mFile = new RandomAccessFile(file, "rw");
                mFile.setLength(0);
                mPath = file.getAbsolutePath();
                mVideoFrames = 0;
                mAudioBytes = 0;
                mMaxChunk = 0;
                mIndex.clear();
                writeHeader();
            } catch (IOException e) {
                closeQuietly();
                fail(e.getMessage());
                return;
            }
            path = mPath;
        }
        OnRecordListener l = mListener;
        if (l != null) {
            l.onStart(path);
        }
    }

    /**
     * @param type 1 音频（PCM），2 视频（JPEG）
     */
    public void addData(int type, byte[] data, int length) {
        synchronized (this) {
            if (mFile == null || (type != 1 && type != 2)) {
                return;
            }
            try {
                if (mIndex.size() % 100 == 0 && new File(mDir).getUsableSpace() < MIN_FREE_SPACE) {
                    throw new IOException("storage full");
                }
                long pos = mFile.length();
                mFile.seek(pos);
                String id = type == 2 ? "00dc" : "01wb";
                ByteBuffer b = le(8);
                b.put(id.getBytes("US-ASCII")).putInt(length);
                mFile.write(b.array());
                mFile.write(data, 0, length);
                if ((length & 1) != 0) {
                    mFile.write(0);
                }
                mIndex.add(new int[]{type, 0x10, (int) (pos - mMoviStart), length});
                mMaxChunk = Math.max(mMaxChunk, length);
                if (type == 2) {
                    mVideoFrames++;
                } else {
                    mAudioBytes += length;
                }
                return;
            } catch (IOException e) {
                closeQuietly();
            }
        }
        fail("storage full");
    }

    public void stopRecording() {
        String path;
        boolean ok;
        synchronized (this) {
            if (mFile == null) {
                return;
            }
            path = mPath;
            ok = true;
            try {
                finish();
            } catch (IOException e) {
                ok = false;
            }
            closeQuietly();
        }
        OnRecordListener l = mListener;
        if (l != null) {
            l.onCompletion(path, ok, false);
        }
    }

    public void release() {
        synchronized (this) {
            if (mFile != null) {
                try {
                    finish();
                } catch (IOException ignored) {
                }
                closeQuietly();
            }
        }
        mListener = null;
    }

    // ---------------------------------------------------------------------------------

    private void writeHeader() throws IOException {
        int blockAlign = mChannels * mBits / 8;
        ByteBuffer b = le(12 + 12 + 64 + 12 + 64 + 48 + 12 + 64 + 24 + 12);
        b.put(ascii("RIFF")).putInt(0).put(ascii("AVI "));
        int hdrlSize = 4 + 64 + (12 + 64 + 48) + (12 + 64 + 24);
        b.put(ascii("LIST")).putInt(hdrlSize).put(ascii("hdrl"));
        // avih
        b.put(ascii("avih")).putInt(56);
        b.putInt(1000000 / mFps).putInt(0).putInt(0).putInt(0x10);
        mPosTotalFrames = b.position();
        b.putInt(0).putInt(0).putInt(2);
        mPosSuggested = b.position();
        b.putInt(0).putInt(mWidth).putInt(mHeight).putInt(0).putInt(0).putInt(0).putInt(0);
        // 视频 strl
        b.put(ascii("LIST")).putInt(4 + 64 + 48).put(ascii("strl"));
        b.put(ascii("strh")).putInt(56).put(ascii("vids")).put(ascii("MJPG"));
        b.putInt(0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(1).putInt(mFps).putInt(0);
        mPosVideoLength = b.position();
        b.putInt(0).putInt(0).putInt(-1).putInt(0);
        b.putShort((short) 0).putShort((short) 0).putShort((short) mWidth).putShort((short) mHeight);
        b.put(ascii("strf")).putInt(40);
        b.putInt(40).putInt(mWidth).putInt(mHeight).putShort((short) 1).putShort((short) 24).put(ascii("MJPG"))
                .putInt(mWidth * mHeight * 3).putInt(0).putInt(0).putInt(0).putInt(0);
        // 音频 strl
        b.put(ascii("LIST")).putInt(4 + 64 + 24).put(ascii("strl"));
        b.put(ascii("strh")).putInt(56).put(ascii("auds")).putInt(0);
        b.putInt(0).putShort((short) 0).putShort((short) 0).putInt(0).putInt(blockAlign).putInt(mSampleRate * blockAlign).putInt(0);
        mPosAudioLength = b.position();
        b.putInt(0).putInt(0).putInt(-1).putInt(blockAlign);
        b.putShort((short) 0).putShort((short) 0).putShort((short) 0).putShort((short) 0);
        b.put(ascii("strf")).putInt(16);
        b.putShort((short) 1).putShort((short) mChannels).putInt(mSampleRate).putInt(mSampleRate * blockAlign)
                .putShort((short) blockAlign).putShort((short) mBits);
        // movi
        b.put(ascii("LIST")).putInt(0);
        mMoviStart = b.position();
        b.put(ascii("movi"));
        mFile.write(b.array(), 0, b.position());
    }

    /** 写 idx1，回填各处大小 */
    private void finish() throws IOException {
        int blockAlign = Math.max(1, mChannels * mBits / 8);
        long moviEnd = mFile.length();
        ByteBuffer idx = le(8 + mIndex.size() * 16);
        idx.put(ascii("idx1")).putInt(mIndex.size() * 16);
        for (int[] e : mIndex) {
            idx.put(ascii(e[0] == 2 ? "00dc" : "01wb")).putInt(e[1]).putInt(e[2]).putInt(e[3]);
        }
        mFile.seek(moviEnd);
        mFile.write(idx.array());
        long fileEnd = mFile.length();
        putInt(4, fileEnd - 8);
        putInt(mMoviStart - 4, moviEnd - mMoviStart);
        putInt(mPosTotalFrames, mVideoFrames);
        putInt(mPosSuggested, mMaxChunk + 8);
        putInt(mPosVideoLength, mVideoFrames);
        putInt(mPosAudioLength, mAudioBytes / blockAlign);
    }

    private void putInt(long pos, long value) throws IOException {
        mFile.seek(pos);
        mFile.write(le(4).putInt((int) value).array());
    }

    private void closeQuietly() {
        if (mFile != null) {
            try {
                mFile.close();
            } catch (IOException ignored) {
            }
        }
        mFile = null;
    }

    private void fail(String message) {
        OnRecordListener l = mListener;
        if (l != null) {
            l.onError(-4, message);
        }
    }

    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(java.nio.charset.StandardCharsets.US_ASCII);
    }
}
