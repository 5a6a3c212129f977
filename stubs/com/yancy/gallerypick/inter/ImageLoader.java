// Stand-in for GalleryPick com.yancy.gallerypick.inter.ImageLoader: the host's loader; this picker shows no thumbnails, so it has no members.
package com.yancy.gallerypick.inter;

import java.io.Serializable;

public interface ImageLoader extends Serializable {
}
