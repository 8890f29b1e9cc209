package setup;

import android.content.Context;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * Initialises Fresco once, before any SimpleDraweeView inflates. Buffer memory chunks and the Java
 * transcoder decode photos, JPEGs included, without Fresco's native libraries.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    public static void init(Context context) {
        if (!Fresco.hasBeenInitialized()) {
            Fresco.initialize(context, ImagePipelineConfig.newBuilder(context)
                    .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                    .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                    .build());
        }
    }
}
