/*
 * Robolectric tests of the collage screen. start() builds GridActivity and waits until the first
 * classic layout gives the CollageView two masks. pick() answers the photo picker with ClipData
 * and waits until the cells that get a photo have a transform. Checks read pixels of the collage
 * as drawn; it is 320 wide, so (80, 160) and (240, 160) are the centres of the left and right
 * cells of that two-cell layout. Layouts and photos load off the main thread and post back, which
 * is why every wait goes through idleUntil.
 */
package com.renlara.photoloop.photo_collage;

import static com.renlara.photoloop.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.renlara.photoloop.EditorActivity;
import com.renlara.photoloop.GridActivity;
import com.renlara.photoloop.R;
import com.renlara.photoloop.ResultActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GridActivityTest {

    /**
     * Set afresh in start() for each test.
     */
    GridActivity activity;
    CollageView collage;

    @Before
    public void start() throws Exception {
        activity = Robolectric.buildActivity(GridActivity.class).setup().get();
        collage = activity.findViewById(R.id.collageView);
        // the first classic layout (two cells side by side, 320x320 here) is applied before any photo
        idleUntil(() -> collage.masks.size() == 2);
    }

    /** Answers the picker with these images (ClipData) and waits until the cells that get one show it. */
    Intent pick(Uri... uris) throws Exception {
        // Several images come back as ClipData items, not as the intent's data. The first Uri
        // seeds the clip and the rest are added.
        ClipData clip = ClipData.newRawUri("", uris[0]);
        for (int i = 1; i < uris.length; i++)
            clip.addItem(new ClipData.Item(uris[i]));
        Intent data = new Intent();
        data.setClipData(clip);
        // Returns the request so a test can check how the picker was asked.
        Intent request = answerPick(activity, data);
        waitForPhotos(uris.length);
        return request;
    }

    static Uri solid(int color) throws Exception {
        // The 1x1 rectangle has the same colour as the rest, so the image stays uniform.
        return png(60, 60, color, color, 0, 0, 1, 1);
    }

    void waitForPhotos(int photos) throws Exception {
        // Waits for the mask of the last picked photo, capped at the mask count. Two photos in two
        // masks checks mask 1; three photos in two masks also checks mask 1. The size guard keeps
        // the index from going to -1 before the layout exists.
        idleUntil(() -> collage.masks.size() > 0 && collage.masks.get(Math.min(photos, collage.masks.size()) - 1).transform != null);
    }

    int pixel(int x, int y) {
        // Redraws the whole collage on each call, after idling the looper.
        return draw(collage).getPixel(x, y);
    }

    @Test
    public void startPicksSeveralPhotosIntoTheCells() throws Exception {
        Intent request = pick(solid(Color.RED), solid(Color.BLUE));
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        assertEquals("image/*", request.getType());
        // The picker must allow several images at once.
        assertTrue(request.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(Color.RED, pixel(80, 160));
        assertEquals(Color.BLUE, pixel(240, 160));

        // Photos again, one image from a content provider: copied to the cache folder, then shown
        File source = new File(solid(Color.GREEN).getPath());
        // The shadow resolver serves a green PNG's bytes for this content Uri, so the activity can
        // read it like a provider file.
        Uri content = Uri.parse("content://media/external/images/7");
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(Files.readAllBytes(source.toPath())));
        activity.findViewById(R.id.photos).performClick();
        answerPick(activity, new Intent().setData(content));
        // A single pick fills the first cell and leaves the second without a transform, and there
        // are still two masks.
        idleUntil(() -> collage.masks.size() == 2 && collage.masks.get(0).sourceBitmap != null && collage.masks.get(1).transform == null);
        // The content image is copied into the cache folder before it is shown.
        assertTrue(collage.images.get(0).getPath().startsWith(activity.getCacheDir().getPath()));
        assertEquals(Color.GREEN, pixel(80, 160));
    }

    @Test
    public void thumbnailsListTheCategoryAndItsFirstLayoutIsApplied() throws Exception {
        RecyclerView list = activity.findViewById(R.id.layoutList);
        ThumbAdapter thumbs = (ThumbAdapter) list.getAdapter();
        idleUntil(() -> thumbs.getItemCount() == 2);
        // The classic category lists two thumbnails, and the first points at classic/1.
        assertEquals("classic/1/thumb.png", thumbs.photos.get(0).getPath());
        assertEquals(320, collage.getHeight());

        // Switching to stylish loads its own two layouts and applies the first, which makes the
        // collage 480 tall.
        activity.findViewById(R.id.stylish).performClick();
        idleUntil(() -> thumbs.getItemCount() == 2 && collage.getHeight() == 480);
        assertEquals("stylish/1/", thumbs.photos.get(0).getThumbPath());
        assertEquals("stylish/2/", thumbs.photos.get(1).getThumbPath());
    }

    @Test
    public void tappingAThumbnailAppliesItsLayoutAfresh() throws Exception {
        pick(solid(Color.RED), solid(Color.BLUE));
        RecyclerView list = activity.findViewById(R.id.layoutList);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        clickRow(list, 1, R.id.thumbview);
        // while the new layout loads, nothing of the old one is left to draw
        android.graphics.Bitmap loading = android.graphics.Bitmap.createBitmap(320, 320, android.graphics.Bitmap.Config.ARGB_8888);
        // Drawing straight into a bitmap, without draw()'s looper idle, catches the moment the new
        // layout is still loading. The old left cell's centre must already be empty.
        collage.draw(new android.graphics.Canvas(loading));
        assertEquals(Color.TRANSPARENT, loading.getPixel(80, 160));
        // The four-cell layout has one hit-test path per mask.
        idleUntil(() -> collage.masks.size() == 4);
        assertEquals(4, collage.hitTester.paths.size());
        // The two photos fill the top cells, and the bottom-left cell stays empty and transparent.
        assertEquals(Color.RED, pixel(80, 80));
        assertEquals(Color.BLUE, pixel(240, 80));
        assertEquals(Color.TRANSPARENT, pixel(80, 240));
    }

    @Test
    public void aTouchOnACellWithNoPhotoMovesNothing() throws Exception {
        // the left photo's green right half shows from x 80 in its 160x160 cell
        pick(png(200, 100, Color.RED, Color.GREEN, 100, 0, 200, 100), solid(Color.BLUE));
        // The second layout has four cells, and the wait lasts until the second photo has its
        // transform.
        clickRow(activity.findViewById(R.id.layoutList), 1, R.id.thumbview);
        idleUntil(() -> collage.masks.size() == 4 && collage.masks.get(1).transform != null);
        // A tap-length drag on the left photo leaves it in place.
        drag(collage, 40, 80, 40, 80);
        // Drags and a pinch on the empty bottom cells must move nothing and must not end the
        // activity.
        drag(collage, 80, 240, 140, 240);
        twoFingers(collage, 240, 240, 240, 260, 240, 320, 240, 400);
        assertFalse(activity.isFinishing());
        // At x 100 the left photo still shows green, so it has not shifted.
        assertEquals(Color.GREEN, pixel(100, 80));
        assertEquals(Color.BLUE, pixel(240, 80));
        // still its cover scale, 160 / 100
        assertEquals(1.6f, collage.masks.get(0).getZoom(), 0f);
    }

    @Test
    public void dragMovesOnlyTheTouchedPhotoAndPinchZoomsItUpTo2x() throws Exception {
        // red photos with a green centre square: in the left cell the square spans x 0..160, y 80..240
        pick(png(100, 100, Color.RED, Color.GREEN, 25, 25, 75, 75), png(300, 600, Color.RED, Color.GREEN, 75, 150, 225, 450));
        // Before any drag the square covers x 0..160 of the left cell, so x 20 is green.
        assertEquals(Color.GREEN, pixel(20, 160));
        // A 40 px drag to the right moves the square to start at x 40, so x 20 turns red, while
        // the right cell's square at x 200..280 stays put.
        drag(collage, 40, 160, 80, 160);
        assertEquals(Color.RED, pixel(20, 160));
        assertEquals(Color.GREEN, pixel(210, 160));
        // no further than the photo still covers its cell
        drag(collage, 40, 160, 240, 160);
        // After scaling, the photo is 320 wide with 80 of red each side. A further 200 px drag
        // stops where its left edge meets the cell's left edge, so x 6 is red.
        assertEquals(Color.RED, pixel(6, 160));
        // the collage is as tall as its picture: a touch on its last row hits a cell
        drag(collage, 300, collage.getHeight() - 1, 300, collage.getHeight() - 1);

        // right cell: its photo (150x300 once decoded) covers the cell at scale 1.07
        assertEquals(Color.RED, pixel(240, 60));
        // The second finger goes from 200 px away to 640, a 3.2x spread, but zoom stops at 2. At
        // that zoom the green centre reaches (240, 60).
        twoFingers(collage, 240, 60, 240, 260, 240, 320, 240, 700);
        assertEquals(2f, collage.masks.get(1).getZoom(), 0f);
        assertEquals(Color.GREEN, pixel(240, 60));
    }

    @Test
    public void aSlightPinchOnAPhotoLargerThanItsCellZoomsItSlightly() throws Exception {
        // 200x700 covers the left 160x320 cell at scale 0.8, its green left edge (x 0..20) to x 16
        pick(png(200, 700, Color.RED, Color.GREEN, 0, 0, 20, 700));
        // The green edge covers x 0..16 before the pinch.
        assertEquals(Color.GREEN, pixel(6, 160));
        // The fingers go from 200 apart to 253, about 1.27x; after it the green edge must still
        // cover x 6.
        twoFingers(collage, 80, 20, 80, 220, 80, 260, 80, 273);
        assertEquals(Color.GREEN, pixel(6, 160));
    }

    @Test
    public void aTouchOnTheSeamBetweenTwoCellsMovesNoPhoto() throws Exception {
        RecyclerView list = activity.findViewById(R.id.layoutList);
        activity.findViewById(R.id.stylish).performClick();
        // Waits for stylish to load, which shows as two thumbnails and a 480-tall collage.
        idleUntil(() -> list.getAdapter().getItemCount() == 2 && collage.getHeight() == 480);
        // two triangles either side of the line from (320, 0) to (0, 480)
        clickRow(list, 1, R.id.thumbview);
        // The chosen layout's first cell spans the full 480 height.
        idleUntil(() -> collage.masks.size() == 2 && collage.masks.get(0).getBottom() == 480);
        // the top-left photo, 480x480 in the cell, shows its green left half up to x 160
        pick(png(60, 60, Color.RED, Color.GREEN, 0, 0, 30, 60), solid(Color.BLUE));
        // (100, 100) lies inside the top-left triangle, so the drag moves its photo 40 to the
        // right and its green half now reaches past x 180.
        drag(collage, 100, 100, 140, 100);
        assertEquals(Color.GREEN, pixel(180, 50));
        // At y 240 the seam is at x 160, so (159, 240) is on the line. A drag there must move
        // neither photo, and x 220 stays red.
        drag(collage, 159, 240, 199, 240);
        assertEquals(Color.RED, pixel(220, 50));
    }

    @Test
    public void marginOpensAGapThatShowsTheBackgroundColour() throws Exception {
        pick(solid(Color.RED), solid(Color.BLUE));
        // Picks the background colour in row 3, while the margin is still 0.
        clickRow(activity.findViewById(R.id.backgroundList), 3, R.id.backgroundColor);
        // With no margin the left cell reaches x 160, so x 152 is still the red photo.
        assertEquals(Color.RED, pixel(152, 160));
        ((SeekBar) activity.findViewById(R.id.marginBar)).setProgress(40);
        // A margin of 40 opens a gap at x 152, which shows the chosen background colour.
        assertEquals(0xFFEF9A9A, pixel(152, 160));
    }

    @Test
    public void backgroundImageShowsBehindTheCellsAndInTheSavedCollage() throws Exception {
        pick(solid(Color.RED), solid(Color.BLUE));
        ((SeekBar) activity.findViewById(R.id.marginBar)).setProgress(40);
        // Image mode swaps the background list to its two images.
        activity.findViewById(R.id.backgroundMode).performClick();
        RecyclerView backgrounds = activity.findViewById(R.id.backgroundList);
        assertEquals(2, backgrounds.getAdapter().getItemCount());
        clickRow(backgrounds, 0, R.id.thumb);
        // The first background image shows at the collage centre, in the gap between the cells.
        assertEquals(0xFFFFEB3B, pixel(160, 160));

        activity.findViewById(R.id.done).performClick();
        // Done starts ResultActivity and stores the rendered collage in the editor's static result
        // bitmap.
        assertEquals(ResultActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0xFFFFEB3B, EditorActivity.resultBitmap.getPixel(160, 160));
        // The saved collage keeps the background in the gap and each photo in its own cell.
        assertEquals(Color.RED, EditorActivity.resultBitmap.getPixel(80, 160));
        assertEquals(Color.BLUE, EditorActivity.resultBitmap.getPixel(240, 160));
    }
}
