/*
 * Turns a grayscale luminance image into a black-and-white BitMatrix by local thresholding.
 * getBlackMatrix computes the matrix once. computeBlockThresholds gives each 8x8 block a black
 * point, and thresholdBlocks averages a 5x5 window of those points for each block. setBlockBits
 * then marks the block's dark pixels. The result is cached in the matrix field, so later calls
 * return the same object.
 */
package app.decode;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

/**
 * Binarizer that thresholds each 8x8 block of the image against the average black point
 * of the surrounding 5x5 blocks. Images smaller than 40x40 pixels are handled by the superclass.
 */
public final class AdaptiveBinarizer extends GlobalHistogramBinarizer {
  private static final int BLOCK_SIZE_POWER = 3;
  /**
   * BLOCK_SIZE is 8, so shifting by BLOCK_SIZE_POWER multiplies or divides by 8, and each block
   * holds 64 pixels.
   */
  private static final int BLOCK_SIZE = 1 << BLOCK_SIZE_POWER;
  /**
   * A block whose max minus min luminance is at most this value is treated as low contrast.
   */
  private static final int MIN_DYNAMIC_RANGE = 24;

  /**
   * Cached result, which stays null until the first getBlackMatrix call finishes.
   */
  private BitMatrix matrix;

  public AdaptiveBinarizer(LuminanceSource source) {
    super(source);
  }

  /**
   * Calculates the final BitMatrix once and returns the cached result on later calls.
   */
  @Override
  public BitMatrix getBlackMatrix() throws NotFoundException {
    if (matrix != null) {
      return matrix;
    }
    LuminanceSource source = getLuminanceSource();
    int width = source.getWidth();
    int height = source.getHeight();

    // The 5x5 window in thresholdBlocks needs at least five blocks on each side, and 40 pixels
    // gives exactly five.
    if (width >= 40 && height >= 40) {
      // If the image is large enough, use the local black point algorithm
      byte[] luminances = source.getMatrix();
      // Rounds up so a partial last block is covered: width 45 gives 45>>3 = 5 with remainder 45&7
      // = 5, so there are six block columns.
      int subWidth = width >> BLOCK_SIZE_POWER;
      if ((width & 0x07) != 0) {
        subWidth++;
      }
      int subHeight = height >> BLOCK_SIZE_POWER;
      if ((height & 0x07) != 0) {
        subHeight++;
      }
      int[][] blockThresholds = computeBlockThresholds(luminances,
          subWidth, subHeight, width, height);
      BitMatrix blackMatrix = new BitMatrix(width, height);
      thresholdBlocks(luminances, subWidth, subHeight, width, height,
          blockThresholds, blackMatrix);
      matrix = blackMatrix;
    } else {
      // If the image is too small, fall back to the superclass.
      matrix = super.getBlackMatrix();
    }
    return matrix;
  }

  @Override
  public Binarizer createBinarizer(LuminanceSource source) {
    // Each new source gets a fresh instance with an empty cache.
    return new AdaptiveBinarizer(source);
  }

  private static int clamp(int value, int min, int max) {
    return value < min ? min : (value > max ? max : value);
  }

  private static int[][] computeBlockThresholds(byte[] luminances, int subWidth, int subHeight,
                                                int width, int height) {
    // Edge blocks are shifted back inside the image. With width 45, the sixth block's offset of 40
    // becomes 37, so it overlaps the fifth block instead of reading past the row.
    int maxYOffset = height - BLOCK_SIZE;
    int maxXOffset = width - BLOCK_SIZE;
    int[][] blackPoints = new int[subHeight][subWidth];
    for (int y = 0; y < subHeight; y++) {
      int yOffset = y << BLOCK_SIZE_POWER;
      if (yOffset > maxYOffset) {
        yOffset = maxYOffset;
      }
      for (int x = 0; x < subWidth; x++) {
        int xOffset = x << BLOCK_SIZE_POWER;
        if (xOffset > maxXOffset) {
          xOffset = maxXOffset;
        }
        int sum = 0;
        int min = 0xFF;
        int max = 0;
        for (int yy = 0, offset = yOffset * width + xOffset; yy < BLOCK_SIZE; yy++, offset += width) {
          for (int xx = 0; xx < BLOCK_SIZE; xx++) {
            int pixel = luminances[offset + xx] & 0xFF;
            sum += pixel;
            if (pixel < min) {
              min = pixel;
            }
            if (pixel > max) {
              max = pixel;
            }
          }
          // Once the range exceeds the limit, min and max no longer matter, so the remaining rows
          // are only summed. After that, yy has reached 8 and the outer loop ends.
          if (max - min > MIN_DYNAMIC_RANGE) {
            // the range is already large enough, so only sum up the remaining rows
            for (yy++, offset += width; yy < BLOCK_SIZE; yy++, offset += width) {
              for (int xx = 0; xx < BLOCK_SIZE; xx++) {
                sum += luminances[offset + xx] & 0xFF;
              }
            }
          }
        }
        // Divides by 64, the pixel count summed on either path.
        int average = sum >> 6;
        // A low-contrast block is taken as background and gets half its minimum. The exception is
        // when the weighted black point of the blocks above, to the left (counted twice) and
        // above-left is higher than the minimum. For example, min 100 with neighbors 120, 110 and
        // 130 gives (120+220+130)/4 = 117, which replaces 50.
        if (max - min <= MIN_DYNAMIC_RANGE) {
          average = min / 2;
          if (y > 0 && x > 0) {
            int averageNeighborBlackPoint =
                (blackPoints[y - 1][x] + (2 * blackPoints[y][x - 1]) + blackPoints[y - 1][x - 1]) / 4;
            if (min < averageNeighborBlackPoint) {
              average = averageNeighborBlackPoint;
            }
          }
        }
        blackPoints[y][x] = average;
      }
    }
    return blackPoints;
  }

  private static void thresholdBlocks(byte[] luminances, int subWidth, int subHeight,
                                      int width, int height, int[][] blackPoints, BitMatrix matrix) {
    int maxYOffset = height - BLOCK_SIZE;
    int maxXOffset = width - BLOCK_SIZE;
    for (int y = 0; y < subHeight; y++) {
      int yOffset = y << BLOCK_SIZE_POWER;
      if (yOffset > maxYOffset) {
        yOffset = maxYOffset;
      }
      // Clamping keeps the 5x5 window inside the grid: with six block rows, row 0 uses rows 0..4
      // and row 5 uses rows 1..5.
      int top = clamp(y, 2, subHeight - 3);
      for (int x = 0; x < subWidth; x++) {
        int xOffset = x << BLOCK_SIZE_POWER;
        if (xOffset > maxXOffset) {
          xOffset = maxXOffset;
        }
        int left = clamp(x, 2, subWidth - 3);
        int sum = 0;
        for (int dy = -2; dy <= 2; dy++) {
          int[] block = blackPoints[top + dy];
          sum += block[left - 2] + block[left - 1] + block[left] + block[left + 1] + block[left + 2];
        }
        int average = sum / 25;
        setBlockBits(luminances, xOffset, yOffset, average, width, matrix);
      }
    }
  }

  private static void setBlockBits(byte[] luminances, int xOffset, int yOffset, int threshold,
                                   int width, BitMatrix matrix) {
    for (int y = 0, offset = yOffset * width + xOffset; y < BLOCK_SIZE; y++, offset += width) {
      for (int x = 0; x < BLOCK_SIZE; x++) {
        // Pixels at or below the threshold are set as black; brighter ones stay unset.
        if ((luminances[offset + x] & 0xff) <= threshold) {
          matrix.set(xOffset + x, yOffset + y);
        }
      }
    }
  }

}
