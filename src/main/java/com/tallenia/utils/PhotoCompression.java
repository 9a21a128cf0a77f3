package com.tallenia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoCompression {


    /**
     * Method used to compress Image
     * @param context The Current Context
     * @param quality Maximum width or height of the compressed image
     * @param imageUrl Image path
     * @param fileName File Name to save
     * @return Returns compressed Image path
     */
    public String compressImage( Context context, int quality, String imageUrl, String fileName ) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            // Reads only the dimensions. If the bounds can't be read, both are -1, the ratio
            // becomes 1, and the original path is returned.
            BitmapFactory.decodeFile( imageUrl, options );

            int width = options.outWidth; //Original Photo Width
            int height = options.outHeight; //Original Photo Height

            // The ratio is long side over short side, so it is always at least 1, e.g. 4000x3000
            // gives 1.333.
            double ratio;
            if( width > height ) {
                ratio = (double)width * 1.0 / height;
            } else {
                ratio = (double)height * 1.0 / width;
            }

            if( width > quality || height > quality ) {  //Compress Photo

                /*For maintaining the Aspect Ration - we did some mathematics in this*/
                if( width > height ) {
                    width = quality;
                    height = (Double.valueOf( quality / ratio )).intValue();
                } else {
                    height = quality;
                    width = (Double.valueOf( quality / ratio )).intValue();
                }

                BitmapFactory.Options compressedOption = new BitmapFactory.Options();
                compressedOption.inScaled = true;
                // The sample size comes from the scale factor between the original long side and
                // the target size, so large images are subsampled while decoding.
                compressedOption.inSampleSize = Math.max( 1, Math.max( options.outWidth, options.outHeight ) / quality );

                ExifInterface exif = new ExifInterface( imageUrl );
                int orientation = exif.getAttributeInt( ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL );
                int angle = QCUtility.exifToDegrees( orientation );

                // EXIF orientations 6 and 8 turn the bitmap a quarter turn, so the target width
                // and height are swapped to match it.
                if( orientation == 6 || orientation == 8 ) {  // Rotated by 90 or 270 degrees, so width and height are swapped

                    int temp = width;
                    width = height;
                    height = temp;

                }

                Matrix matrix = new Matrix();
                matrix.postRotate( angle );
                Bitmap bitmap = BitmapFactory.decodeFile( new File( imageUrl ).getAbsolutePath(), compressedOption );
                bitmap = Bitmap.createBitmap( bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true );

                /* BitmapFactory.Decode from given path - that dosn't compress exactly at given width and height
                  for getting exact width and height need to recreate bitmap with width and height
                */

                Bitmap recreatedBitmap = Bitmap.createScaledBitmap( bitmap, width, height, true );
                File finalFile = saveBitmapToFile( context, fileName, recreatedBitmap );
                if( finalFile != null ) {
                    return finalFile.getPath();
                }
            }
        } catch( IOException e ) {
            DebugHelper.printException( e, context );
        }
        return imageUrl; //In case of error returns original image
    }

    private File saveBitmapToFile( Context context, String fileName, Bitmap bitmap ) {
        FileOutputStream out = null;
        if( bitmap != null ) {
            try {
                File rootPath = new File( QCUtility.getExternalFileDirectory( context ), ".compressed" );
                if( !rootPath.exists() ) {
                    rootPath.mkdirs();
                }
                // The same file name overwrites the previous output. The image is written as JPEG
                // at quality 50.
                File file = new File( rootPath.getPath(), fileName + ".jpeg" );
                if( !file.exists() ) {
                    file.createNewFile();
                }
                out = new FileOutputStream( file );
                bitmap.compress( Bitmap.CompressFormat.JPEG, 50, out );
                out.flush();
                out.close();
                return file;
            } catch( IOException e ) {
                DebugHelper.printException( e, context );
            } finally {
                if( out != null ) {
                    try {
                        out.close();
                    } catch( IOException ignored ) {
                    }
                }
            }
        }
        return null;
    }


}
