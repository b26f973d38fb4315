package com.mellevia.do_it_now.main_cm;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedInputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Stands in for Android's media decoder, which Robolectric lacks: reads each asset track's real
 * duration from its WAV header and tells Robolectric's media shadows.
 */
final class AssetMedia {
    /**
     * Every file here must be audio that javax.sound reads, such as WAV; anything else makes
     * register throw.
     */
    static final String FOLDER = "stor_media_tools";

    static void register() throws Exception {
        // Every openFd gives a new descriptor of the resource apk; the offset alone names the asset.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        for (String name : assets.list(FOLDER)) {
            String path = FOLDER + "/" + name;
            int millis;
            try (AudioInputStream audio = AudioSystem.getAudioInputStream(new BufferedInputStream(assets.open(path)))) {
                // 1000 * frames is long arithmetic, so long files cannot overflow midway; 132300
                // frames at 44100 Hz gives 3000 ms, truncated.
                millis = (int) (1000 * audio.getFrameLength() / audio.getFormat().getFrameRate());
            }
            try (AssetFileDescriptor fd = assets.openFd(path)) {
                DataSource source = DataSource.toDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(millis));
                // Both shadows key on this DataSource, which the transform above makes equal to
                // what the app opens later; delay 0 prepares at once.
                ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(millis, 0));
            }
        }
    }
}
