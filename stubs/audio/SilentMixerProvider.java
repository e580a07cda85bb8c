// Stand-in for a sound card. Machines without one (CI, a display-less Xvfb host) offer Java Sound no
// audio line, and the host's MIDI player cannot open its synthesizer without one. This mixer has a
// single output line that takes the samples at the pace of its format and discards them.
package audio;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {
    static final Mixer.Info INFO = new Mixer.Info("Silent", "stand-in", "Discards all output", "1") { };

    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[]{INFO};
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info != INFO) {
            throw new IllegalArgumentException("not this provider's mixer");
        }
        return new SilentMixer();
    }

    static class SilentMixer extends SilentLine implements Mixer {
        private static final Line.Info LINE = new DataLine.Info(SourceDataLine.class,
                new AudioFormat(44100f, 16, 2, true, false));

        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[]{LINE}; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
        public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo(); }
        public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
        public boolean isLineSupported(Line.Info info) { return info.getLineClass().isAssignableFrom(SourceDataLine.class); }
        public Line getLine(Line.Info info) { return new SilentOutput(); }
        public int getMaxLines(Line.Info info) { return isLineSupported(info) ? AudioSystem.NOT_SPECIFIED : 0; }
        /**
         * Returns no lines even while some are open, unlike a Java Sound mixer, which lists its
         * open source lines.
         */
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] lines, boolean maintainSync) { }
        public void unsynchronize(Line[] lines) { }
        public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
    }

    static class SilentLine implements Line {
        boolean open;
        public Line.Info getLineInfo() { return new Line.Info(SourceDataLine.class); }
        public void open() { open = true; }
        public void close() { open = false; }
        public boolean isOpen() { return open; }
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type control) { return false; }
        public Control getControl(Control.Type control) { throw new IllegalArgumentException(control + " not supported"); }
        /**
         * Listeners are ignored, so no LineEvent is sent on open, close, start or stop, unlike
         * lines from Java Sound's own mixers.
         */
        public void addLineListener(LineListener listener) { }
        public void removeLineListener(LineListener listener) { }
    }

    static class SilentOutput extends SilentLine implements SourceDataLine {
        private AudioFormat format = new AudioFormat(44100f, 16, 2, true, false);
        private int bufferSize = 44100;
        private long frames;
        private boolean running;

        public Line.Info getLineInfo() { return new DataLine.Info(SourceDataLine.class, format); }
        public void open(AudioFormat format, int bufferSize) { this.format = format; this.bufferSize = bufferSize; open(); }
        public void open(AudioFormat format) { open(format, (int) format.getFrameRate() * format.getFrameSize()); }

        /** Takes the bytes in the time they would take to play. */
        public int write(byte[] b, int off, int len) {
            int n = len / format.getFrameSize();
            frames += n;
            try {
                // Blocks for the play time of the frames and drops the bytes instead of sending
                // them to a device.
                Thread.sleep((long) (n * 1000L / format.getFrameRate()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return len;
        }

        /**
         * Returns at once; nothing is ever buffered, because write has already waited.
         */
        public void drain() { }
        public void flush() { }
        public void start() { running = true; }
        public void stop() { running = false; }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public AudioFormat getFormat() { return format; }
        public int getBufferSize() { return bufferSize; }
        /**
         * Always reports the whole buffer as free, because nothing is queued.
         */
        public int available() { return bufferSize; }
        public int getFramePosition() { return (int) frames; }
        public long getLongFramePosition() { return frames; }
        public long getMicrosecondPosition() { return (long) (frames * 1000000L / format.getFrameRate()); }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    }
}
