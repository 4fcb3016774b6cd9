/*
 * Checks the avatar path from picking a picture to the home screen, using real PNGs written to the
 * cache directory under native graphics. pickAndCrop drives the profile's album choice, answers
 * the pick with the file's Uri, crops in the crop screen and hands its result back to the profile;
 * the test then reads the uploaded bytes from the watch's binding. The first test also deletes the
 * phone's stored icon and relaunches, showing that start-up writes the same bytes back and the
 * header uses that file. The second uses a noise picture whose crop is too big, so the binding
 * gets no picture.
 */
package com.selravan.kids.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.selravan.kids.AppHost;
import com.selravan.kids.FileClosingBitmapFactory;
import com.selravan.kids.R;
import com.selravan.kids.config.userdefault.UserTerminalDefault;
import com.selravan.kids.standin.StandInRule;
import com.selravan.kids.standin.Watch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;

/**
 * The watch's avatar: a picture from the album, cropped, is uploaded on the file port, and the start-up
 * downloads it for the home screen; a cropped picture over 64 KB is not uploaded. Real PNGs need the
 * native graphics.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInRule.TestApp.class, shadows = FileClosingBitmapFactory.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TerminalInfoActivityAvatarTest {
    @Rule public StandInRule standIn = new StandInRule();

    @Test
    public void aPictureFromTheAlbumIsCroppedUploadedAndShownByTheHomeScreenAfterTheDownload() throws Exception {
        standIn.server.addAccount("ann@example.com", "secret", null);
        Watch watch = standIn.server.addWatch("ann@example.com", "A1B2C3D4E5F6G7H8", "Tom");
        AppHost host = new AppHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.logIn("ann@example.com", "secret");
        Activity profile = WatchUi.openProfile(host, host.runUntil(SBMainActivity_.class, 20000));

        pickAndCrop(host, profile, picture(host, false));
        assertEquals(host.app.getString(R.string.upload_pic_success), WatchUi.awaitToast(host));
        Watch.Binding binding = watch.binding(standIn.server.account("ann@example.com"));
        // Decodes the stored bytes to check the crop size: 160 by 160 from a 300 by 300 source.
        Bitmap uploaded = BitmapFactory.decodeByteArray(binding.picture, 0, binding.picture.length);
        assertEquals(160, uploaded.getWidth());
        assertEquals(160, uploaded.getHeight());

        // The phone starts again without its copy of the avatar: the start-up downloads it for the home screen.
        String path = new UserTerminalDefault(binding.userterminalid).getIconPath();
        // The delete must succeed, or the later byte comparison could pass on the old copy.
        assertTrue(new File(path).delete());
        host.launch();
        Activity home = host.runUntil(SBMainActivity_.class, 20000);
        host.run(1000);
        // The file did not exist at relaunch, so these bytes were written by the start-up
        // download.
        assertArrayEquals(binding.picture, Files.readAllBytes(new File(path).toPath()));
        ViewGroup headers = (ViewGroup) home.findViewById(R.id.viewPager);
        String shown = ((SimpleDraweeView) headers.getChildAt(0).findViewById(R.id.header_iv)).getController().toString();
        // The header's controller must refer to the downloaded file's path.
        assertTrue(shown, shown.contains(path));
    }

    @Test
    public void aCroppedPictureOver64KbIsNotUploaded() throws Exception {
        standIn.server.addAccount("ann@example.com", "secret", null);
        Watch watch = standIn.server.addWatch("ann@example.com", "A1B2C3D4E5F6G7H8", "Tom");
        AppHost host = new AppHost();
        shadowOf(host.app).grantPermissions(Manifest.permission.CAMERA);
        host.logIn("ann@example.com", "secret");
        Activity profile = WatchUi.openProfile(host, host.runUntil(SBMainActivity_.class, 20000));

        pickAndCrop(host, profile, picture(host, true));
        assertEquals(host.app.getString(R.string.picture_too_big), WatchUi.awaitToast(host));
        host.run(1000);
        // No bytes reached the binding; the too-big toast came instead of an upload.
        assertEquals(null, watch.binding(standIn.server.account("ann@example.com")).picture);
    }

    /** A 300 x 300 picture in the phone's gallery: smooth shades, or noise that compresses badly. */
    private static Uri picture(AppHost host, boolean noise) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // The fixed seed 7 makes the noise picture the same on every run.
        Random random = new Random(7);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                // Noise is an opaque pixel with a random 24-bit colour; shades raise red with x
                // and green with y at blue 128, so pixel (150, 150) is rgb(127, 127, 128), since
                // 150 * 255 / 300 truncates to 127.
                bitmap.setPixel(x, y, noise ? 0xFF000000 | random.nextInt(0x1000000) : Color.rgb(x * 255 / 300, y * 255 / 300, 128));
            }
        }
        File file = new File(host.app.getCacheDir(), noise ? "noise.png" : "shades.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the noise stays hard to compress.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The user taps the avatar, picks the picture in the album and crops it. */
    private static void pickAndCrop(AppHost host, Activity profile, Uri picture) {
        profile.findViewById(R.id.setting_center_head_iv).performClick();
        // Choosing the album sends out an ACTION_PICK intent, which is recorded in host.external
        // and checked below.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_album_tv).performClick();
        host.run(200);
        Intent pick = host.external.get(host.external.size() - 1);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData()); // the phone's photos
        // Answers the pick with the generated file's Uri, as a gallery app would.
        shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        // Waits up to 2000 ms for the crop screen to open.
        Activity crop = host.runUntil(CropImageActivity_.class, 2000);
        host.run(200);
        crop.findViewById(R.id.cropButton).performClick();
        host.run(200);
        assertTrue(crop.isFinishing());
        // The crop screen has finished, and its result is now delivered to the profile, which goes
        // on to the upload.
        host.returnResult(profile, crop);
    }

}
