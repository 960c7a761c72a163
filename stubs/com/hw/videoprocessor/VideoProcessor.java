/*
 * Stand-in for the VideoProcessor transcoder, handing on to JCodec: the built
 * transcode decodes the source's video frames, scales each one to the given size and encodes them
 * as H.264 into an MP4 at the output path, the given bitrate steering the encoder's rate control.
 */
package com.hw.videoprocessor;

import android.content.Context;
import android.net.Uri;

import org.jcodec.api.FrameGrab;
import org.jcodec.api.JCodecException;
import org.jcodec.api.PictureWithMetadata;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.codecs.h264.encode.H264FixedRateControl;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;
import org.jcodec.scale.LanczosResampler;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class VideoProcessor {
    private static final int TIMESCALE = 90000;

    public static Processor processor(Context context) {
        return new Processor();
    }

    public static class Processor {
        private Uri source;
        private String output;
        private int width;
        private int height;
        private int bitrate;

        public Processor input(Uri uri) {
            source = uri;
            return this;
        }

        public Processor output(String path) {
            output = path;
            return this;
        }

        public Processor outWidth(int w) {
            width = w;
            return this;
        }

        public Processor outHeight(int h) {
            height = h;
            return this;
        }

        public Processor bitrate(int rate) {
            bitrate = rate;
            return this;
        }

        /**
         * Only the video track is written, with JCodec's software encoder; the library transcodes
         * through Android's MediaCodec and keeps the audio.
         */
        public void process() throws IOException {
            if (source == null || output == null || width <= 0 || height <= 0 || bitrate <= 0) {
                throw new IllegalStateException("transcode needs a source, an output, a size and a bitrate");
            }
            try (SeekableByteChannel in = NIOUtils.readableChannel(new File(source.getPath()));
                 SeekableByteChannel out = NIOUtils.writableChannel(new File(output))) {
                FrameGrab grab = FrameGrab.createFrameGrab(in);
                DemuxerTrackMeta meta = grab.getVideoTrack().getMeta();
                Size size = new Size(width, height);
                int macroblocks = ((width + 15) / 16) * ((height + 15) / 16);
                // bits per macroblock of one frame: the bitrate spread over the frames of a second
                double bitsPerFrame = bitrate * meta.getTotalDuration() / meta.getTotalFrames();
                H264Encoder encoder = new H264Encoder(new H264FixedRateControl((int) (bitsPerFrame / macroblocks)));
                MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
                MuxerTrack track = muxer.addVideoTrack(Codec.H264,
                        VideoCodecMeta.createSimpleVideoCodecMeta(size, ColorSpace.YUV420J));
                LanczosResampler resampler = null;
                PictureWithMetadata frame;
                int n = 0;
                while ((frame = grab.getNativeFrameWithMetadata()) != null) {
                    Picture picture = frame.getPicture().cropped();
                    if (picture.getColor() != ColorSpace.YUV420J) {
                        Picture converted = Picture.create(picture.getWidth(), picture.getHeight(), ColorSpace.YUV420J);
                        ColorUtil.getTransform(picture.getColor(), ColorSpace.YUV420J).transform(picture, converted);
                        picture = converted;
                    }
                    if (resampler == null) {
                        // a video track keeps one frame size, so the filter taps are computed once
                        resampler = new LanczosResampler(new Size(picture.getWidth(), picture.getHeight()), size);
                    }
                    Picture scaled = Picture.create(width, height, ColorSpace.YUV420J);
                    resampler.resample(picture, scaled);
                    VideoEncoder.EncodedFrame encoded = encoder.encodeFrame(scaled,
                            ByteBuffer.allocate(encoder.estimateBufferSize(scaled)));
                    track.addFrame(Packet.createPacket(encoded.getData(), Math.round(frame.getTimestamp() * TIMESCALE),
                            TIMESCALE, Math.round(frame.getDuration() * TIMESCALE), n++,
                            encoded.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
                }
                muxer.finish();
            } catch (JCodecException e) {
                throw new IOException(e);
            }
        }
    }
}
