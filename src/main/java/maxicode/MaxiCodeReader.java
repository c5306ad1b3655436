/*
 * Decodes a MaxiCode only when the caller passes the PURE_BARCODE hint. It takes the binarized
 * image and samples a fixed 30x33 module grid from the rectangle that encloses its black pixels.
 * That grid goes to ZXing's MaxiCode Decoder, and the text, raw bytes and any EC level are wrapped
 * in a Result that has no points. The reader keeps no state between scans, and one Decoder
 * instance serves every call.
 */
package maxicode;

import com.google.zxing.maxicode.decoder.Decoder;

import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;

import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.DecoderResult;

/**
 * 解码MaxiCodes。无法在图片中定位条码，因此只能解码“纯”MaxiCodes。
 */
public final class MaxiCodeReader implements Reader {

    /**
     * One shared empty array, since the reader never locates the symbol in the image.
     */
    public static final ResultPoint[] NO_POINTS = new ResultPoint[0];

    public final Decoder decoder = new Decoder();

    @Override
    public Result decode(BinaryBitmap image) throws NotFoundException, ChecksumException, FormatException {
        // With null hints the check below always throws NotFoundException.
        return decode(image, null);
    }

    @Override
    public Result decode(BinaryBitmap image, Map<DecodeHintType, ?> hints) throws NotFoundException, ChecksumException, FormatException {
        // Only the key's presence is checked, so PURE_BARCODE mapped to FALSE still lets decoding
        // go ahead.
        if (hints == null || !hints.containsKey(DecodeHintType.PURE_BARCODE)) {
            throw NotFoundException.getNotFoundInstance();
        }
        // getBlackMatrix throws NotFoundException when the image cannot be binarized.
        BitMatrix bits = extractBits(image.getBlackMatrix());
        DecoderResult decoderResult = decoder.decode(bits, hints);
        Result result = new Result(decoderResult.getText(),
                decoderResult.getRawBytes(),
                NO_POINTS,
                BarcodeFormat.MAXICODE);
        // The EC level becomes metadata only when the decoder reports one.
        String ecLevel = decoderResult.getECLevel();
        if (ecLevel != null) {
            result.putMetadata(ResultMetadataType.ERROR_CORRECTION_LEVEL, ecLevel);
        }
        return result;
    }

    @Override
    public void reset() {
        // do nothing
    }

    /**
     * 在条码外接矩形内按 30x33 的网格采样，奇数行错开半个模块
     */
    public static BitMatrix extractBits(BitMatrix image) throws NotFoundException {
        // Returns {left, top, width, height} of the black pixels, or null when there are none.
        int[] enclosingRectangle = image.getEnclosingRectangle();
        if (enclosingRectangle == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int left = enclosingRectangle[0];
        int top = enclosingRectangle[1];
        int width = enclosingRectangle[2];
        int height = enclosingRectangle[3];

        BitMatrix bits = new BitMatrix(30, 33);
        for (int y = 0; y < 33; y++) {
            // This samples the middle of each of the 33 row bands. With height 66, y=0 gives top+1
            // and y=32 gives (2112+33)/33 = top+65.
            int iy = top + (y * height + height / 2) / 33;
            for (int x = 0; x < 30; x++) {
                // Odd rows add width/2 before the division by 30, which shifts them half a module.
                // With width 60, x=0 samples left+1 on even rows and (0+30+30)/30 = left+2 on odd
                // rows.
                int ix = left + (x * width + width / 2 + (y & 0x01) * width / 2) / 30;
                // A dark sample pixel sets the module bit. All other bits stay clear.
                if (image.get(ix, iy)) {
                    bits.set(x, y);
                }
            }
        }
        return bits;
    }

}
