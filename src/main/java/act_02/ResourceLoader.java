/*
 * Loads game resources on demand: scene and UI images, a looping MIDI player, the binary data
 * tables that fill the static arrays below, and saved progress kept in record stores. Stored
 * images have their PNG signature stripped and four bytes masked, so loadPngBytes restores them
 * before decoding, and createColoredImage can swap palette entries first. The table readers all
 * share the instance fields buffer and offset: each loader reads a whole resource into buffer,
 * reads a header of big-endian int offsets, then seeks to each table. startLoading sets the static
 * loadMode and runs run() on a new thread, which clears Game.loadingDone while it works and sets
 * it again at the end. The constructor must run first, because it fills the static game and
 * instance fields that every method uses.
 */
package act_02;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Loads images, music, binary data tables and saved state for Game. Heavy loads run on a
 * background thread through run().
 */
public final class ResourceLoader implements Runnable
{
  /**
   * Loads or releases UI images for a screen id. When load is false, most assignments write
   * null, releasing the image. The music player in case 2 and the unconditional loads ignore the
   * flag.
   */
  final void loadImages(int screenId, boolean load)
  {
    int i = 0;
    // screenId picks the image group. Id 4, and any id without a case, changes nothing.
    switch (screenId)
    {
    case 0: 
      // logoImages is created with two slots, so this loads logo/0 and logo/1. For i = 1 the path
      // is "/res/logo/1", and loadPngBytes then opens "/res/logo/1.png".
      for (i = 0; i < logoImages.length; i++) {
        logoImages[i] = createImage(resolvePath(new StringBuffer().append(resourcePaths[40]).append(i).toString()));
      }
      // The confirm images, background and task icons are loaded regardless of load.
      game.confirmImages[0] = createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append("ok").toString()));
      // resourcePaths[37] is "task/", so this slot comes from "/res/task/no.png".
      game.confirmImages[1] = createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append("no").toString()));
      
      game.backgroundImage = createImage(resolvePath("backGround"));
      for (int j = 0; j < game.taskIcons.length; j++) {
        game.taskIcons[j] = createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append("a").append(j).toString()));
      }
      System.out.println("load LOGO");
      break;
    case 2: 
      // Before the music loads, slots 0 and 1 of game.images are always dropped, whatever load is.
      game.images[0] = null;
      game.images[1] = null;
      // The stream comes from "/res/music/music.mid". The Player built from it replaces the static
      // player, which is the one that playMusic and stopMusic drive.
      InputStream inputStream = Game.openResource(getClass(), resolvePath(new StringBuffer().append(resourcePaths[28]).append("music.mid").toString()));
      try
      {
        player = Manager.createPlayer(inputStream, "audio/midi");
        
        // realize and then prefetch take the player to PREFETCHED, so the later start() in
        // playMusic finds its media resources already acquired.
        player.realize();
        player.prefetch();
        inputStream.close();
        System.out.println("loadMusic...");
      }
      catch (Exception localException)
      {
        // When creation or prefetch fails, the exception is only logged. player keeps whatever
        // value the failed call left, and the image loop below still runs.
        System.out.println(new StringBuffer().append("loadMusic = ").append(localException).toString());
      }
      for (i = 0; i < game.musicImages.length; i++) {
        game.musicImages[i] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[28]).append(i).toString())) : null);
      }
      break;
    case 3: 
      // Head images 0 to 2 are the only ones this group sets. loadSpriteSet fills other head slots
      // per scene, and only when they are empty.
      game.headImages[0] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(0).toString())) : null);
      game.headImages[1] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(1).toString())) : null);
      game.headImages[2] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(2).toString())) : null);
      for (i = 0; i < game.menuImages.length; i++) {
        game.menuImages[i] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[5]).append(i).toString())) : null);
      }
      game.loadingImages[0] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[35]).append(0).toString())) : null);
      for (i = 0; i < game.tipImages.length; i++) {
        // Tip images are only added here, never released, even when load is false.
        if (game.tipImages[i] == null) {
          game.tipImages[i] = createImage(resolvePath(new StringBuffer().append(resourcePaths[17]).append(i).toString()));
        }
      }
      break;
    case 4: 
      break;
    case 5: 
    case 6: 
    case 7: 
      // Screens 5, 6 and 7 share one set: task images 0, 3 and 5, plus panel slots 1 to 3. Panel
      // slots 2 and 3 are read from the music folder.
      game.taskImages[0] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(0).toString())) : null);
      game.taskImages[3] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(3).toString())) : null);
      game.taskImages[5] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(5).toString())) : null);
      game.panelImages[1] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(1).toString())) : null);
      game.panelImages[2] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[28]).append(0).toString())) : null);
      game.panelImages[3] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[28]).append(1).toString())) : null);
      break;
    case 15: 
      // Only menu slots 1 and 2 are touched here, so slot 0 keeps whatever screen 3 loaded into
      // it.
      game.menuImages[1] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[5]).append(1).toString())) : null);
      game.menuImages[2] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[5]).append(2).toString())) : null);
      for (i = 0; i < game.loadingImages.length; i++) {
        game.loadingImages[i] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[35]).append(i).toString())) : null);
      }
      break;
    default: 
      break;
    }
  }
  
  /**
   * Loads (load true) or releases (false) scene image groups. Case 0 always releases, whatever
   * load is.
   */
  static void setSceneImages(int groupId, boolean load)
  {
    // The method is static but reads the static game field, so a ResourceLoader must have been
    // constructed before it is called.
    int i = 0;
    switch (groupId)
    {
    case 0: 
      // Group 0 always drops the sprite sheet, the background and the per-scene image arrays, and
      // it ignores load.
      game.spriteSheet = null;
      if (game.backgroundImage != null) {
        game.backgroundImage = null;
      }
      for (i = 0; i < game.images.length; i++) {
        // Slot 9 of game.images survives this release. Every other slot is set to null.
        if (i != 9) {
          game.images[i] = null;
        }
      }
      for (i = 0; i < game.tileImages.length; i++) {
        game.tileImages[i] = null;
      }
      for (i = 0; i < game.statusBarImages.length; i++) {
        game.statusBarImages[i] = null;
      }
      for (i = 0; i < game.tipImages.length; i++) {
        game.tipImages[i] = null;
      }
      for (i = 0; i < game.headImages.length; i++) {
        game.headImages[i] = null;
      }
      break;
    case 2: 
      // Each project image i comes from "/res/project/i", one slot for each entry of
      // game.projectImages.
      for (i = 0; i < game.projectImages.length; i++) {
        game.projectImages[i] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[6]).append(i).toString())) : null);
      }
      break;
    // Groups 3, 5 and 19 have empty cases, so calling them with either value of load changes
    // nothing.
    case 3: 
    case 5: 
    case 19: 
      break;
    case 7: 
      // Group 7 sets task slots 0, 3 and 5 and panel slots 0 to 3. Panel slot 1 comes from gm/1,
      // while slots 2 and 3 come from music/0 and music/1.
      game.taskImages[0] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(0).toString())) : null);
      game.taskImages[3] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(3).toString())) : null);
      game.taskImages[5] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(5).toString())) : null);
      game.panelImages[0] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(0).toString())) : null);
      game.panelImages[1] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(1).toString())) : null);
      game.panelImages[2] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[28]).append(0).toString())) : null);
      game.panelImages[3] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[28]).append(1).toString())) : null);
      break;
    case 10: 
      // Group 10 maps panel slots to files out of order, e.g. panelImages[1] is gm/2 and
      // panelImages[7] is ArmLevel/5, so any edit must keep each slot paired with its file.
      game.taskImages[0] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(0).toString())) : null);
      game.taskImages[3] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(3).toString())) : null);
      game.taskImages[5] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(5).toString())) : null);
      game.panelImages[0] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(0).toString())) : null);
      game.panelImages[1] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(2).toString())) : null);
      game.panelImages[2] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(3).toString())) : null);
      game.panelImages[3] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(4).toString())) : null);
      
      game.panelImages[4] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(5).toString())) : null);
      game.panelImages[5] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(6).toString())) : null);
      game.panelImages[6] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(7).toString())) : null);
      
      // resourcePaths[38] is "ArmLevel/", which is a different entry from index 29 "armLevel/".
      // The two differ only in case.
      game.panelImages[7] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[38]).append(5).toString())) : null);
      game.panelImages[8] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[38]).append(4).toString())) : null);
      game.panelImages[9] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(8).toString())) : null);
      
      game.panelImages[10] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(9).toString())) : null);
      game.panelImages[11] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(6).toString())) : null);
      game.panelImages[12] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[38]).append(1).toString())) : null);
      
      game.panelImages[13] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(10).toString())) : null);
      game.panelImages[14] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(11).toString())) : null);
      game.panelImages[15] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[38]).append(6).toString())) : null);
      game.panelImages[16] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[39]).append(0).toString())) : null);
      game.panelImages[17] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(12).toString())) : null);
      game.upgradeImages[3] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[38]).append(3).toString())) : null);
      break;
    case 14: 
      for (i = 0; i < game.smallGameImages.length; i++) {
        game.smallGameImages[i] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[16]).append(i).toString())) : null);
      }
      break;
    case 15: 
      game.taskImages[11] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(11).toString())) : null);
      game.taskImages[12] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(12).toString())) : null);
      game.taskImages[13] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(13).toString())) : null);
      break;
    case 20: 
    case 21: 
      // Groups 20 and 21 load the same task and upgrade set. upgradeImages[2] comes from the task
      // folder, not the ArmLevel folder.
      game.taskImages[0] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(0).toString())) : null);
      game.taskImages[3] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(3).toString())) : null);
      game.taskImages[5] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(5).toString())) : null);
      game.upgradeImages[0] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[38]).append(0).toString())) : null);
      game.upgradeImages[1] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[38]).append(1).toString())) : null);
      game.upgradeImages[2] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(6).toString())) : null);
      // The loop starts at 3, so upgrade slots 3 to 6 are filled from ArmLevel/3 to ArmLevel/6,
      // after slots 0 to 2 have been set above.
      for (i = 3; i < 7; i++) {
        game.upgradeImages[i] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[38]).append(i).toString())) : null);
      }
      break;
    case 12: 
      for (i = 0; i < game.taskImages.length; i++) {
        // Task slots 1 and 2 are skipped, so whatever they hold is neither loaded nor released by
        // this group.
        if ((i != 1) && (i != 2)) {
          game.taskImages[i] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(i).toString())) : null);
        }
      }
      // The background is restored only when missing, and regardless of load.
      if (game.backgroundImage == null) {
        game.backgroundImage = createImage(resolvePath("backGround"));
      }
      break;
    case 24: 
      // This loop stops at 9 rather than at taskImages.length, so only task slots 0 and 3 to 8
      // change here.
      for (i = 0; i < 9; i++) {
        if ((i != 1) && (i != 2)) {
          game.taskImages[i] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(i).toString())) : null);
        }
      }
      for (i = 0; i < game.skillIcons.length; i++) {
        // Skill icon i comes from "/res/task/skill" followed by i, for example
        // "/res/task/skill2.png" for i = 2.
        game.skillIcons[i] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append("skill").append(i).toString())) : null);
      }
      game.upgradeImages[0] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[38]).append(0).toString())) : null);
      game.upgradeImages[3] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[38]).append(3).toString())) : null);
      if (game.backgroundImage == null) {
        game.backgroundImage = createImage(resolvePath("backGround"));
      }
      break;
    case 26: 
      game.taskImages[4] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(4).toString())) : null);
      game.taskImages[5] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(5).toString())) : null);
      game.upgradeImages[0] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[38]).append(0).toString())) : null);
      break;
    case 27: 
      // Shop slots 0 to 2 come from shop/0 to shop/2. Group 10 also reads shop/0, into
      // panelImages[16].
      game.shopImages[0] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[39]).append(0).toString())) : null);
      game.shopImages[1] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[39]).append(1).toString())) : null);
      game.shopImages[2] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[39]).append(2).toString())) : null);
      break;
    case 30: 
      game.taskImages[0] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(0).toString())) : null);
      game.taskImages[3] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(3).toString())) : null);
      // Task slot 10 is set in this group along with 0, 3 and 5, so releasing group 30 also clears
      // it.
      game.taskImages[10] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(10).toString())) : null);
      game.taskImages[5] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append(5).toString())) : null);
      game.panelImages[1] = (load ? createImage(resolvePath(new StringBuffer().append(resourcePaths[4]).append(1).toString())) : null);
      break;
    default: 
      break;
    }
  }
  
  /**
   * Only groups 0, 7 and 2 release anything here. Group 5 is an empty case and group 1 falls to
   * default, so those two calls leave every image as it is.
   */
  final void unloadImages()
  {
    setSceneImages(0, false);
    
    setSceneImages(5, false);
    setSceneImages(7, false);
    
    setSceneImages(1, false);
    setSceneImages(2, false);
    // The request comes after every reference has been nulled, so the released images can be
    // reclaimed before the next scene loads.
    System.gc();
  }
  
  /**
   * Loads every image a scene needs. Each step raises debugStep, so a logged "debug" value shows
   * which step failed. A failure aborts the remaining steps, but images already loaded are kept.
   */
  private void loadGameImage(int sp)
  {
    int debugStep = 0;
    try
    {
      switch (sp)
      {
      case 11: 
      case 36: 
      case 37: 
      case 38: 
      case 39: 
        // The blood image is loaded only when its slot is empty, so moving between these scenes
        // reuses it.
        if (game.bloodImage == null) {
          game.bloodImage = createImage(resolvePath(new StringBuffer().append(resourcePaths[37]).append("blood").toString()));
        }
        break;
      }
      // loadSprite runs first and reads imageIds, which only loadOtherData(true) fills. If that
      // table is missing, the exception lands in the catch below with debugStep still 0.
      loadSprite(sp);
      debugStep = 1;
      // separators has three entries, so Player2.weaponType must be 0 to 2. For weaponType 1 the
      // value is separators[1] = 44, which loads "/res/t44.png" into tileImages[44].
      game.tileImages[separators[Player2.weaponType]] = createImage(resolvePath(new StringBuffer().append("t").append(separators[Player2.weaponType]).toString()));
      
      debugStep = 10;
      loadActorImages(sp);
      debugStep = 2;
      

      loadSpriteSet(sp);
      debugStep = 4;
      

      loadHudImages();
      debugStep = 5;
      
      // Scene 1 skips the status bar images. Every other scene fills the empty ones.
      if (sp != 1) {
        loadMapImages();
      }
      // debugStep goes straight from 6 to 7 because no step sits between them.
      debugStep = 6;
      
      debugStep = 7;
      // loadObjectImages indexes objectBytes by scene, so objectBytes must already have been read
      // by loadOtherData(false).
      loadObjectImages(sp);
      debugStep = 8;
      
      // loadGroupImages runs last and overwrites game.images slots that it matches, even slots
      // filled earlier by loadActorImages.
      loadGroupImages(sp);
    }
    catch (Exception localException)
    {
      System.out.println(new StringBuffer().append("loadgame = ").append(localException).append(" sp =  ").append(sp).append("debug =  ").append(debugStep).toString());
    }
  }
  
  /**
   * The sprite sheet for scene sp is image id imageIds[sp][0]. Scenes in four id ranges get a
   * recoloured sheet, each range with its own pair of colour rows.
   */
  private void loadSprite(int sp)
  {
    switch (sp)
    {
    case 24: 
    case 25: 
    case 26: 
    case 27: 
      // Scenes 24 to 27 use colour row 1, scenes 28 to 31 row 3, 32 to 35 row 4, and 44 to 47 row
      // 5.
      game.spriteSheet = createColoredImage(resolvePath(String.valueOf(imageIds[sp][0])), fromColorTable[1], toColorTable[1], false);
      
      break;
    case 28: 
    case 29: 
    case 30: 
    case 31: 
      game.spriteSheet = createColoredImage(resolvePath(String.valueOf(imageIds[sp][0])), fromColorTable[3], toColorTable[3], false);
      
      break;
    case 32: 
    case 33: 
    case 34: 
    case 35: 
      game.spriteSheet = createColoredImage(resolvePath(String.valueOf(imageIds[sp][0])), fromColorTable[4], toColorTable[4], false);
      
      break;
    case 44: 
    case 45: 
    case 46: 
    case 47: 
      game.spriteSheet = createColoredImage(resolvePath(String.valueOf(imageIds[sp][0])), fromColorTable[5], toColorTable[5], false);
      
      break;
    default: 
      // For sp = 3 with imageIds[3][0] = 12, this would load "/res/12.png" uncoloured.
      game.spriteSheet = createImage(resolvePath(String.valueOf(imageIds[sp][0])));
      break;
    }
    // Frames are taken as 16 pixels wide, so a 160-pixel sheet gives 10 frames. The byte cast
    // wraps from 2048 pixels up, since 2048 / 16 = 128 becomes -128.
    game.frameCount = ((byte)(game.spriteSheet.getWidth() / 16));
    // Any entries after [0] list background image ids from [1] up to the second last entry,
    // followed by a layout id in the last entry. A value of -1 in [1] means no backgrounds.
    if (imageIds[sp].length > 1) {
      switch (imageIds[sp][1])
      {
      case -1: 
        break;
      default: 
        // For the row {12, 3, 7, 2}, two background slots are made, back/3 and back/7 are loaded,
        // and backLayout becomes 2.
        game.backImages = new Image[imageIds[sp].length - 2];
        game.backStartX = new short[game.backImages.length];
        game.backStartY = new short[game.backImages.length];
        game.backShiftX = new short[game.backImages.length];
        game.backShiftY = new short[game.backImages.length];
        game.backStep = new short[game.backImages.length];
        game.backModes = new byte[game.backImages.length];
        game.backFlags = new byte[game.backImages.length];
        game.backLayout = imageIds[sp][(imageIds[sp].length - 1)];
        
        for (int i = 1; i < imageIds[sp].length - 1; i++) {
          game.backImages[(i - 1)] = createImage(resolvePath(new StringBuffer().append(resourcePaths[2]).append(imageIds[sp][i]).toString()));
        }
        // The background positions are set up only after every background image has loaded,
        // because setupBackground receives only the layout id.
        if (game.backLayout != -1) {
          game.setupBackground(game.backLayout);
        }
        break;
      }
    }
    if (sp == 1)
    {
      // Only scene 1 fills the CG images, from "/res/gameCg/0" upward.
      for (int i = 0; i < game.cgImages.length; i++) {
        game.cgImages[i] = createImage(resolvePath(new StringBuffer().append(resourcePaths[36]).append(i).toString()));
      }
    }
  }
  
  private static String resolvePath(String fileName)
  {
    // Every image path is rooted at resourcePaths[0], so "task/ok" becomes "/res/task/ok". The
    // ".png" suffix is added later, by loadPngBytes.
    return new StringBuffer().append(resourcePaths[0]).append(fileName).toString();
  }
  
  private void loadObjectData(int sp)
  {
    // The scene tables come from "/res/SpData". sp is passed as the section index, so each table
    // holds only the rows for that scene.
    System.out.println(" <loadObjectData>");
    int debugStep = 0;
    try
    {
      // buffer and offset are shared by every table reader, so each loader resets the cursor to 0
      // before it reads its own header.
      offset = 0;
      

      DataInputStream dataInputStream = 
        new DataInputStream(Game.openResource(Runtime.getRuntime().getClass(), resourcePaths[10]));
      
      // The buffer is sized from available(), and readFully then reads exactly that many bytes, so
      // the tables can only use what available() reported.
      buffer = new byte[dataInputStream.available()];
      dataInputStream.readFully(buffer);
      

      debugStep = 1;
      // Offsets 8, 10, 12 and 16 are read so the header is consumed, but their tables are not
      // loaded here.
      int offsets[] = new int[20];
      // The header is 20 big-endian ints, 80 bytes, each the absolute position of one table inside
      // buffer.
      for (int i = 0; i < offsets.length; i++) {
        offsets[i] = readInt();
      }
      debugStep = 2;
      
      // Tables read with sp come back null when the scene's flag in that table's section list is
      // 0. Callers must expect null for scenes without data.
      stepTable = readShortTable(sp, offsets[0]);
      debugStep = 3; 
      // sceneIndex is a list of ints with a one-byte count, so it holds at most 255 entries.
      sceneIndex = readIntArray(sp, offsets[1]);
      platformDefs = readShortTable(sp, offsets[2]);
      platformCellPositions = readShortTable(sp, offsets[3]);
      safeAreas = readShortTable(sp, offsets[4]);
      spriteTable = readShortTable(sp, offsets[5]);
      armTable = readShortTable(sp, offsets[6]);
      debugStep = 4;
      
      petTable = readShortTable(sp, offsets[7]);
      debugStep = 5;
      
      debugStep = 6;
      
      effectTable = readShortTable(sp, offsets[9]);
      debugStep = 7;
      
      objectTable = readShortTable(sp, offsets[11]);
      debugStep = 8;
      
      flagTable = readShortTable(sp, offsets[13]);
      debugStep = 9;
      
      weaponTable = readShortTable(sp, offsets[14]);
      debugStep = 10;
      
      bodyTable = readShortTable(sp, offsets[15]);
      debugStep = 11;
      
      debugStep = 12;
      
      itemTable = readShortTable(sp, offsets[17]);
      debugStep = 13;
      
      pathTable = readShortTable(sp, offsets[18]);
      debugStep = 14;
      
      buildTable = readShortTable(sp, offsets[19]);
      debugStep = 15;
      
      // The buffer is released once all tables are built. A reader used after this point, before
      // another loader runs, would fail on the null buffer.
      buffer = null;
      dataInputStream.close();
    }
    catch (Exception localException)
    {
      // Any failure stops the remaining tables. Tables read before it keep their new values, and
      // later ones keep what they held before.
      System.out.println(new StringBuffer().append("loadObjectData error ex = ").append(localException).append(" debug = ").append(debugStep).toString());
    }
  }
  
  private void loadTrackData(int sp)
  {
    try
    {
      // The track data in "/res/trackInfor" has a three-int header. All three tables are read from
      // the scene's own section.
      offset = 0;
      
      DataInputStream dataInputStream = 
        new DataInputStream(Game.openResource(Runtime.getRuntime().getClass(), resourcePaths[18]));
      
      buffer = new byte[dataInputStream.available()];
      dataInputStream.readFully(buffer);
      
      int offsets[] = new int[3];
      for (int i = 0; i < offsets.length; i++) {
        offsets[i] = readInt();
      }
      trackTable = readShortTable(sp, offsets[0]);
      // The two script tables are three levels deep, with every count stored as an unsigned byte.
      trackScripts = readLayer3(sp, offsets[1]);
      trackSpawns = readLayer3(sp, offsets[2]);
      buffer = null;
      dataInputStream.close();
    }
    catch (Exception localException)
    {
      System.out.println(new StringBuffer().append("loadTrackData error ex = ").append(localException).append(" debug = ").append(0).toString());
    }
  }
  
  final void loadDrawActorData(boolean loadMode)
  {
    System.out.println(" <loadDrawActorData> ");
    try
    {
      // Mode false reads tables A, D, E, F and B, and mode true reads only table C. A full set
      // therefore needs one call in each mode.
      offset = 0;
      

      DataInputStream dataInputStream = 
        new DataInputStream(Game.openResource(Runtime.getRuntime().getClass(), resourcePaths[11]));
      
      buffer = new byte[dataInputStream.available()];
      dataInputStream.readFully(buffer);
      
      // The header always has six offsets, even when this mode reads only some of them.
      int offsets[] = new int[6];
      for (int i = 0; i < offsets.length; i++) {
        offsets[i] = readInt();
      }
      if (!loadMode)
      {
        actorLayerA = readLayer3(-1, offsets[0]);
        actorLayerD = readLayer3(-1, offsets[1]);
        actorLayerE = readLayer3(-1, offsets[2]);
      }
      else
      {
        // Table C's innermost lengths are stored as shorts, so its rows can be longer than 255
        // entries.
        actorLayerC = readLayer3Ragged(-1, offsets[3]);
      }
      if (!loadMode)
      {
        actorLayerF = readLayer3(-1, offsets[4]);
        actorLayerB = readLayer3Ragged(-1, offsets[5]);
      }
      buffer = null;
      dataInputStream.close();
    }
    catch (Exception localException)
    {
      System.out.println(new StringBuffer().append("loadDrawData error ex = ").append(localException).toString());
    }
  }
  
  private short[][][] readTileLayer(int sectionIndex, int pos)
  {
    // The section index is always -1 here, so sectionIndex does not affect what is read.
    if (!seekSection(-1, pos)) {
      return null;
    }
    // Only the outer count is an unsigned byte. The two inner lengths are signed shorts, so
    // negative stored lengths throw when the array is created.
    short[][][] shorts = new short[readUByte()][][];
    for (int i = 0; i < shorts.length; i++)
    {
      shorts[i] = new short[readShort()][];
      for (int j = 0; j < shorts[i].length; j++)
      {
        shorts[i][j] = new short[readShort()];
        for (int k = 0; k < shorts[i][j].length; k++) {
          shorts[i][j][k] = readShort();
        }
      }
    }
    return shorts;
  }
  
  final void loadOtherData(boolean loadMode)
  {
    System.out.println(" <loadOtherData> ");
    try
    {
      // "/res/OtherData" has a 22-int header. true and false select disjoint sets of tables from
      // it.
      offset = 0;
      

      DataInputStream dataInputStream = 
        new DataInputStream(Game.openResource(Runtime.getRuntime().getClass(), resourcePaths[13]));
      
      buffer = new byte[dataInputStream.available()];
      dataInputStream.readFully(buffer);
      
      int offsets[] = new int[22];
      for (int i = 0; i < offsets.length; i++) {
        offsets[i] = readInt();
      }
      if (!loadMode)
      {
        // Mode false fills attackIndex, cosTable and itemGroups. itemGroups is what
        // loadGroupImages walks to choose scene images.
        attackIndex = readByteTable(-1, offsets[0]);
        cosTable = readByteArray(-1, offsets[4]);
        itemGroups = readByteTable(-1, offsets[5]);
      }
      if (loadMode)
      {
        // imageIds is read only in mode true, and loadSprite reads it for every scene, so a
        // loadOtherData(true) call must come before any scene load.
        imageIds = readByteTable(-1, offsets[1]);
        headTable = readShortTable(-1, offsets[2]);
        // The checked readers return null at once when Game.isDataReadDisabled() is true, which
        // leaves these tables null.
        tileTable = readShortTableChecked(-1, offsets[6]);
        auxLayer = readLayer3(-1, offsets[7]);
        actionFrames = readByteTable(-1, offsets[10]);
        playerPartRects = readByteTableJagged(-1, offsets[17]);
        tileTableB = readShortTableChecked(-1, offsets[21]);
      }
      if (!loadMode)
      {
        objectTableA = readShortTableChecked(-1, offsets[8]);
        
        enemyActionFrames = readByteTable(-1, offsets[11]);
        // objectBytes holds one row per scene with the tile ids for that scene, which
        // loadObjectImages loads as "/res/t" plus the id.
        objectBytes = readByteTable(-1, offsets[12]);
        cellFlags = readByteTable(-1, offsets[13]);
        pixelTable = readShortTable(-1, offsets[16]);
      }
      buffer = null;
      dataInputStream.close();
    }
    catch (Exception localException)
    {
      System.out.println(new StringBuffer()
        .append("loadOtherData error ex = ")
        .append(localException)
        .toString());
    }
  }
  
  private void loadEffectData()
  {
    System.out.println(" <loadEffectData> ");
    try
    {
      offset = 0;
      

      // "/res/effectData" has a single offset in its header.
      DataInputStream dataInputStream = 
        new DataInputStream(Game.openResource(Runtime.getRuntime().getClass(), resourcePaths[32]));
      
      buffer = new byte[dataInputStream.available()];
      dataInputStream.readFully(buffer);
      
      int offsets[] = new int[1];
      for (int i = 0; i < offsets.length; i++) {
        offsets[i] = readInt();
      }
      readByteTableJagged(-1, offsets[0]);
      
      buffer = null;
      dataInputStream.close();
    }
    catch (Exception localException)
    {
      System.out.println(new StringBuffer()
        .append("loadEffectData error ex = ")
        .append(localException)
        .toString());
    }
  }
  
  private void loadPersonData()
  {
    System.out.println(" <loadPersonData> ");
    try
    {
      offset = 0;
      

      // "/res/PersonData" has a five-int header, and the first four offsets locate the tables read
      // below.
      DataInputStream dataInputStream = 
        new DataInputStream(Game.openResource(Runtime.getRuntime().getClass(), resourcePaths[15]));
      
      buffer = new byte[dataInputStream.available()];
      dataInputStream.readFully(buffer);
      
      int offsets[] = new int[5];
      for (int i = 0; i < offsets.length; i++) {
        offsets[i] = readInt();
      }
      demoScripts = readLayer3(-1, offsets[0]);
      personScripts = readLayer3(-1, offsets[1]);
      
      // blockLayers is the only four-level table. readLayer4 also returns null while
      // Game.isDataReadDisabled() is true.
      blockLayers = readLayer4(-1, offsets[2]);
      
      personTable = readShortTable(-1, offsets[3]);
      
      buffer = null;
      dataInputStream.close();
    }
    catch (Exception localException)
    {
      System.out.println(new StringBuffer()
        .append("loadPersonData error ex = ")
        .append(localException)
        .toString());
    }
  }
  
  private static String[] readStringTable(String fileName, int offset)
  {
    try
    {
      // Strings are read from their own stream, not from buffer, so this can run at any time
      // without moving the shared cursor.
      DataInputStream dataInputStream = 
	        new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(fileName));
      
      // offset is a byte position in the file. The table there is a signed short count followed by
      // that many readUTF strings, each prefixed with its two-byte length.
      dataInputStream.skip(offset);
      String[] strings = new String[dataInputStream.readShort()];
      for (int i = 0; i < strings.length; i++) {
        strings[i] = dataInputStream.readUTF();
      }
      dataInputStream.close();
      return strings;
    }
    catch (Exception localException)
    {
      // On failure this table comes back null, and loadStringData still goes on to read the tables
      // after it.
      System.out.println(new StringBuffer()
        .append("Read Dialog Error: ")
        .append(localException)
        .append(" path = ")
        .append(fileName)
        .toString());
    }
    return null;
  }
  
  static void loadStringData()
  {
    try
    {
      // All six tables come from "/res/StringData", each at a fixed position from stringOffsets.
      // Entry 1 gives the dialog table, entry 2 the menu table, and so on.
      String fileName = resourcePaths[14];
      strDialog = readStringTable(fileName, stringOffsets[1]);
      strMenu = readStringTable(fileName, stringOffsets[2]);
      strItem = readStringTable(fileName, stringOffsets[3]);
      strSkill = readStringTable(fileName, stringOffsets[4]);
      strTip = readStringTable(fileName, stringOffsets[5]);
      strOther = readStringTable(fileName, stringOffsets[6]);
    }
    catch (Exception localException)
    {
      // readStringTable catches its own exceptions, so a bad table shows up as null in its field
      // rather than stopping this method.
      System.out.println(new StringBuffer()
        .append("loadStringData error ex = ")
        .append(localException)
        .toString());
    }
  }
  
  static void playMusic()
  {
    // player is created only by loadImages for screen 2, and only MediaException is caught, so a
    // null player lets a NullPointerException escape to the caller.
    try
    {
      // A loop count of -1 makes the player repeat until stopped.
      player.setLoopCount(-1);
      
      player.start();
      
      // musicPlaying is set only after start() returns, so it stays false when start fails.
      game.musicPlaying = true;
      System.out.println(new StringBuffer().append("player   ").append(game.musicPlaying).toString());
    }
    catch (MediaException localMediaException)
    {
      System.out.println(new StringBuffer().append("playeMusic = ").append(localMediaException).toString());
    }
  }
  
  static void stopMusic(boolean stop)
  {
    try
    {
      // With stop false the player halts but musicPlaying keeps its value, so callers can tell a
      // pause from a stop.
      player.stop();
      if (stop) {
        game.musicPlaying = false;
      }
    }
    catch (Exception localException)
    {
      System.out.println(new StringBuffer().append("stopMusic = ").append(localException).toString());
    }
  }
  
  /*
   *  BASIC DATA READER
   */
  private int[] readIntArray(int sectionIndex, int pos)
  {
    // The count is one unsigned byte and each entry is a 4-byte big-endian int. With a section
    // index, null means the section flag is 0.
    if (!seekSection(sectionIndex, pos)) {
      return null;
    }
    int[] arr = new int[readUByte()];
    for (int i = 0; i < arr.length; i++) {
      arr[i] = readInt();
    }
    return arr;
  }
  
  private byte[] readByteArray(int sectionIndex, int pos)
  {
	 
    // Positioning skips the section lookup, so the table is read straight from pos.
    if (!seekSection(-1, pos)) {
      return null;
    }
    byte[] arr = new byte[readUByte()];
    for (int i = 0; i < arr.length; i++) {
      arr[i] = readByte();
    }
    return arr;
  }
  
  private short[][][][] readLayer4(int sectionIndex, int pos)
  {
    // The disabled check comes before the seek, so offset is not moved when the read is skipped.
    if (Game.isDataReadDisabled()) {
      return null;
    }
    if (!seekSection(-1, pos)) {
      return null;
    }
    short[][][][] shorts = new short[readUByte()][][][];
    for (int i = 0; i < shorts.length; i++)
    {
      shorts[i] = new short[readUByte()][][];
      for (int j = 0; j < shorts[i].length; j++)
      {
        shorts[i][j] = new short[readUByte()][];
        for (int k = 0; k < shorts[i][j].length; k++)
        {
          shorts[i][j][k] = new short[readUByte()];
          for (int l = 0; l < shorts[i][j][k].length; l++) {
            shorts[i][j][k][l] = readShort();
          }
        }
      }
    }
    return shorts;
  }
  
  private short[][] readShortTable(int sectionIndex, int pos)
  {
    if (!seekSection(sectionIndex, pos)) {
      return null;
    }
    // Counts are unsigned bytes and entries are shorts. The bytes 02, 01, 00 05, 02, FF FF, 00 01
    // give {{5}, {-1, 1}}.
    short[][] shorts = new short[readUByte()][];
    for (int i = 0; i < shorts.length; i++)
    {
      shorts[i] = new short[readUByte()];
      for (int j = 0; j < shorts[i].length; j++) {
        shorts[i][j] = readShort();
      }
    }
    return shorts;
  }
  
  private byte[][] readByteTable(int sectionIndex, int pos)
  {
	 
    if (!seekSection(-1, pos)) {
      return null;
    }
		
    // Same layout as readShortTable but with one signed byte per entry, so each row holds at most
    // 255 values in -128 to 127.
    byte[][] bytes = new byte[readUByte()][];
    for (int i = 0; i < bytes.length; i++)
    {
      bytes[i] = new byte[readUByte()];
      for (int j = 0; j < bytes[i].length; j++) {
        bytes[i][j] = readByte();
      }
    }
    return bytes;
  }
  
  private byte[][] readByteTableJagged(int sectionIndex, int pos)
  {
    if (!seekSection(-1, pos)) {
      return null;
    }
    byte[][] bytes = new byte[readUByte()][];
    for (int i = 0; i < bytes.length; i++)
    {
      // Row lengths are shorts here, which lets a row hold more than 255 bytes. The row count is
      // still one unsigned byte.
      bytes[i] = new byte[readShort()];
      for (int j = 0; j < bytes[i].length; j++) {
        bytes[i][j] = readByte();
      }
    }
    return bytes;
  }
  
  private short[][] readShortTableChecked(int sectionIndex, int pos)
  {
    if (Game.isDataReadDisabled()) {
      return null;
    }
    if (!seekSection(-1, pos)) {
      return null;
    }
    short[][] shorts = new short[readUByte()][];
    for (int i = 0; i < shorts.length; i++)
    {
      // Only the row lengths differ from readShortTable: they are shorts, so one row can exceed
      // 255 entries.
      shorts[i] = new short[readShort()];
      for (int j = 0; j < shorts[i].length; j++) {
        shorts[i][j] = readShort();
      }
    }
    return shorts;
  }
  
  private short[][][] readLayer3(int sectionIndex, int pos)
  {
    if (!seekSection(sectionIndex, pos)) {
      return null;
    }
    // All three levels of counts are unsigned bytes, and each leaf value is a big-endian short.
    short[][][] shorts = new short[readUByte()][][];
    for (int i = 0; i < shorts.length; i++)
    {
      shorts[i] = new short[readUByte()][];
      for (int j = 0; j < shorts[i].length; j++)
      {
        shorts[i][j] = new short[readUByte()];
        for (int k = 0; k < shorts[i][j].length; k++) {
          shorts[i][j][k] = readShort();
        }
      }
    }
    return shorts;
  }
  
  private short[][][] readLayer3Ragged(int sectionIndex, int pos)
  {
    if (!seekSection(-1, pos)) {
      return null;
    }
    short[][][] shorts = new short[readUByte()][][];
    for (int i = 0; i < shorts.length; i++)
    {
      shorts[i] = new short[readUByte()][];
      for (int j = 0; j < shorts[i].length; j++)
      {
        // Only the innermost length is a short, which lets single rows reach beyond 255 values.
        shorts[i][j] = new short[readShort()];
        for (int k = 0; k < shorts[i][j].length; k++) {
          shorts[i][j][k] = readShort();
        }
      }
    }
    return shorts;
  }
  
  private byte[][][] readByteLayer3(int sectionIndex, int pos)
  {
    if (!seekSection(-1, pos)) {
      return null;
    }
    // This is the byte version of readLayer3, with every count an unsigned byte and every value a
    // signed byte.
    byte[][][] bytes = new byte[readUByte()][][];
    for (int i = 0; i < bytes.length; i++)
    {
      bytes[i] = new byte[readUByte()][];
      for (int j = 0; j < bytes[i].length; j++)
      {
        bytes[i][j] = new byte[readUByte()];
        for (int k = 0; k < bytes[i][j].length; k++) {
          bytes[i][j][k] = readByte();
        }
      }
    }
    return bytes;
  }
  
  // Moves to pos; with a section index, reads the section table there and jumps to that section.
  private boolean seekSection(int sectionIndex, int pos)
  {
    // The cursor is set before anything is read, so readers that pass -1 start straight at pos.
    offset = pos;
    if (sectionIndex == -1) {
      return true;
    }
    // At pos the layout is a count n, n flag bytes and n int offsets. For pos 100 and n = 3 the
    // flags are at 101 to 103 and the offsets at 104 to 115, and the cursor ends at 116.
    byte[] activeSections = new byte[readUByte()];
    for (int i = 0; i < activeSections.length; i++) {
      activeSections[i] = readByte();
    }
     
    // A sectionIndex at or beyond n throws ArrayIndexOutOfBoundsException, which the calling
    // loader catches and logs.
    if (activeSections[sectionIndex] == 0) {
      return false;
    }
    int[] sectionOffsets = new int[activeSections.length];
    for (int i = 0; i < sectionOffsets.length; i++) {
      sectionOffsets[i] = readInt();
    }
    // Section offsets count from the end of the offset list: with the cursor at 116 and
    // sectionOffsets[1] = 40, section 1 starts at 156.
    offset += sectionOffsets[sectionIndex];
    
    return true;
  }
  
  private int readInt()
  {
    // When reads are disabled this returns 0 without moving the cursor, so every header offset
    // becomes 0.
    if (Game.isDataReadDisabled()) {
      return 0;
    }
    // Big-endian: the bytes 00 00 01 02 give 258, and the cursor moves 4 bytes forward.
    return (buffer[(offset++)] & 0xFF) << 24 | ((buffer[(offset++)] & 0xFF) << 16 | (buffer[(offset++)] & 0xFF) << 8 | buffer[(offset++)] & 0xFF);
  }
  
  private short readShort()
  {
    // The bytes FF FE give 0xFFFE, which the cast turns into -2, so stored lengths above 32767
    // come back negative.
    return (short)((buffer[(offset++)] & 0xFF) << 8 | buffer[(offset++)] & 0xFF);
  }
  
  private byte readByte()
  {
    return buffer[(offset++)];
  }
  
  private int readUByte()
  {
    // The byte is masked, so -1 gives 255. This is why byte counts reach 255 rather than 127.
    return buffer[(offset++)] & 0xFF;
  }
  
  private void loadDrawData()
  {
    // The whole block runs only while Game.needsDataLoad is set. Later loads skip it, because
    // these tables do not change between scenes.
    if (Game.needsDataLoad)
    {
      Game.prepareDataLoad();
      // Actor tables are read first, in mode false. The draw tables below then reuse buffer and
      // offset once this call has released them.
      loadDrawActorData(false);
      
      System.out.println(" <loadDrawData> ");
      int debugStep = 0;
      try
      {
        offset = 0;
        

        DataInputStream dataInputStream = 
          new DataInputStream(Game.openResource(Runtime.getRuntime().getClass(), resourcePaths[12]));
        
        debugStep = 1;
        buffer = new byte[dataInputStream.available()];
        debugStep = 2;
        
        dataInputStream.readFully(buffer);
        debugStep = 3;
        
        
        int[] dataOffsets = new int[12];
        debugStep = 4;
        
        for (int i = 0; i < dataOffsets.length; i++) {
          dataOffsets[i] = readInt();
        }
        debugStep = 5;
        
        // Every table here is read from pos directly, without a scene section, so all scenes share
        // them.
        clipRects = readTileLayer(-1, dataOffsets[0]);
        framePieces = readLayer3(-1, dataOffsets[1]);
        drawLayerC = readLayer3(-1, dataOffsets[2]);
        
        frameOffsets = readShortTable(-1, dataOffsets[3]);
        drawPoints = readShortTable(-1, dataOffsets[4]);
        
        boxSizes = readByteTable(-1, dataOffsets[5]);
        boxOffsets = readByteTable(-1, dataOffsets[6]);
        
        debugStep = 6;
        animBytes = readByteLayer3(-1, dataOffsets[7]);
        animTiles = readLayer3(-1, dataOffsets[8]);
        
        partRects = readByteTable(-1, dataOffsets[9]);
        layerAnimation = readLayer3Ragged(-1, dataOffsets[10]);
        drawLayerD = readLayer3Ragged(-1, dataOffsets[11]);
        buffer = null;
        dataInputStream.close();
      }
      catch (Exception localException)
      {
        System.out.println(new StringBuffer().append("loadDrawData error ex = ").append(localException).append("          debug = ").append(debugStep).toString());
      }
      // loadOtherData(false) runs after the draw file is closed, since it replaces buffer with its
      // own file.
      loadOtherData(false);
      
      loadPersonData();
      loadEffectData();
      // The string file is read from offset 0 into Game.messages, separately from the offset-based
      // tables in loadStringData.
      Game.messages = readStringTable(resolvePath("string"), 0);
      // The flag is cleared even if some loader failed, because each of them logs its own
      // exceptions and returns.
      Game.needsDataLoad = false;
    }
  }
  
  public final void run()
  {
    // Game.loadingDone stays false for the whole load, so other code can poll it to know when the
    // thread has finished.
    Game.loadingDone = false;
    // loadMode 0 reloads the current Game.sceneId, 16 loads scene 1, and any other value only runs
    // the garbage collection and sets the flag.
    switch (loadMode)
    {
    case 0: 
      int i = 0;
      // Before a scene load, every act image, blade, tile, skill and task image is dropped, so
      // only what the new scene asks for is loaded again.
      for (i = 0; i < game.images.length; i++) {
        game.images[i] = null;
      }
      for (i = 0; i < game.bladeImages.length; i++) {
        if (game.bladeImages[i] != null) {
          game.bladeImages[i] = null;
        }
      }
      for (i = 0; i < game.tileImages.length; i++) {
        game.tileImages[i] = null;
      }
      if (game.bloodImage != null) {
        game.bloodImage = null;
      }
      for (i = 0; i < game.skillIcons.length; i++) {
        if (game.skillIcons[i] != null) {
          game.skillIcons[i] = null;
        }
      }
      for (i = 0; i < game.taskImages.length; i++) {
        if (game.taskImages[i] != null) {
          game.taskImages[i] = null;
        }
      }
      setSceneImages(7, false);
      setSceneImages(1, false);
      
      setSceneImages(2, false);
      // Shared tables load first because loadGameImage reads itemGroups and objectBytes, which
      // loadDrawData fills through loadOtherData(false).
      loadDrawData();
      // The map for the scene is read from "/res/data/newbig" plus the scene id plus ".bin".
      loadMapData(Game.sceneId);
      loadGameImage(Game.sceneId);
      
      // The scene tables and tracks are read after the images, each loader resetting the shared
      // cursor for its own file.
      loadObjectData(Game.sceneId);
      loadTrackData(Game.sceneId);
      
      break;
    case 16: 
      loadDrawData();
      // Mode 16 always loads scene 1 and skips the image release done in mode 0.
      loadMapData(1);
      loadGameImage(1);
      
      loadObjectData(1);
      loadTrackData(1);
      break;
    default: 
      break;
    }
    System.gc();
    // This line is reached even when a step failed, because every loader called above catches its
    // own exceptions.
    Game.loadingDone = true;
  }
  
  // Image resources are stored without the PNG signature and with four bytes masked by the file length.
  private static byte[] loadPngBytes(String path)
  {
    // These eight bytes are copied over the start of the decoded array, so the stored file does
    // not contain them.
    byte[] header = { -119, 80, 78, 71, 13, 10, 26, 10 };
    try
    {
      DataInputStream dataInputStream = 
        new DataInputStream(Runtime.getRuntime().getClass().getResourceAsStream(new StringBuffer().append(path).append(".png").toString()));
      
      // The file's first int is the full decoded length, header included. readFully fills
      // positions 8 to length - 1 with the rest of the file.
      byte[] buffer = new byte[dataInputStream.readInt()];
      dataInputStream.readFully(buffer, 8, buffer.length - 8);
      dataInputStream.close();
      System.gc();
      
      int length = buffer.length;
      // For length 1000 (0x3E8), positions 250 to 253 are XORed with 0x00, 0x00, 0x03 and 0xE8,
      // which undoes the mask.
      buffer[(length >> 2)] = ((byte)(buffer[(length >> 2)] ^ length >>> 24));
      buffer[((length >> 2) + 1)] = ((byte)(buffer[((length >> 2) + 1)] ^ length >>> 16));
      buffer[((length >> 2) + 2)] = ((byte)(buffer[((length >> 2) + 2)] ^ length >>> 8));
      buffer[((length >> 2) + 3)] = ((byte)(buffer[((length >> 2) + 3)] ^ length));
      System.arraycopy(header, 0, buffer, 0, 8);
      
      return buffer;
    }
    catch (Exception localException)
    {
      // A missing file or a short read returns null. createImage and createColoredImage then fail
      // on that null and log it.
      System.out.println(new StringBuffer().append("create image error ex = ").append(localException).append("  filename = ").append(path).toString());
    }
    return null;
  }
  
  // Swaps palette colours in the PLTE chunk and rewrites its CRC before decoding the image.
  private Image createColoredImage(String path, int[] fromColors, int[] toColors, boolean fill)
  {
    Image image = null;
    // While colouring is disabled this returns null, so loadSprite's getWidth call throws and
    // loadGameImage logs it with debugStep 0.
    if (Game.isColoringDisabled()) {
      return null;
    }
    try
    {
      byte[] data = loadPngBytes(path);
      int mode = 0;
      // debugStep records the last step reached, so a logged failure shows where the palette
      // rewrite stopped.
      int debugStep = 0;
      try
      {
        int plte = 0;
        // The CRC register starts at all ones, as CRC-32 requires.
        int crc = -1;
        debugStep = 2;
        for (int i = 0; i < data.length; i++) {
          // The scan stops at the first match. If nothing matches, plte stays 0, data[-4] throws,
          // and the inner catch leaves the image unrecoloured.
          if ((data[i] == 80) && (data[(i + 1)] == 76) && (data[(i + 2)] == 84) && (data[(i + 3)] == 69)) {
            plte = i;
            break;
          }
        }
        debugStep = 3;
        // PNG stores a chunk's data length in the 4 big-endian bytes just before its type, so size
        // is the palette's byte count.
        int size = (data[(plte - 4)] & 0xFF) << 24 | (data[(plte - 3)] & 0xFF) << 16 | (data[(plte - 2)] & 0xFF) << 8 | data[(plte - 1)] & 0xFF;
        debugStep = 30;
        if (mode == 0)
        {
          debugStep = 4;
          // Each from-colour scans every palette entry, and the data starts 4 bytes after plte.
          // For size 30 there are 10 entries at plte+4, plte+7 and so on.
          for (int k = 0; k < fromColors.length; k++) {
            for (int entry = 0; entry < size / 3; entry++)
            {
              int w = entry * 3 + plte + 4;
              int red = data[w] & 0xFF;
              int green = data[(w + 1)] & 0xFF;
              int blue = data[(w + 2)] & 0xFF;
              // Colours are packed as 0xRRGGBB ints. An entry already replaced can match a later
              // from-colour and be replaced again, so the order of pairs matters.
              if ((red == (fromColors[k] >> 16 & 0xFF)) && (green == (fromColors[k] >> 8 & 0xFF)) && 
                (blue == (fromColors[k] & 0xFF)))
              {
                data[w] = ((byte)((toColors[k] & 0xFF0000 ) >> 16));
                data[(w + 1)] = ((byte)((toColors[k] & 0xFF00 ) >> 8));
                data[(w + 2)] = ((byte)(toColors[k] & 0xFF));
              }
            }
          }
        }
        else
        {
          debugStep = 5;
          for (int entry = 0; entry < size / 3; entry++)
          {
            int w = entry * 3 + plte + 4;
            data[w] = ((byte)((toColors[0] & 0xFF0000 ) >> 16));
            data[(w + 1)] = ((byte)((toColors[0] & 0xFF00 ) >> 8));
            data[(w + 2)] = ((byte)(toColors[0] & 0xFF));
          }
        }
        debugStep = 6;
        // The CRC covers the 4 type bytes plus size data bytes, which is exactly the range a PNG
        // chunk CRC covers.
        for (int w = plte; w < plte + size + 4; w++)
        {
          int z = crc ^ data[w] & 0xFF;
          for (int bit = 0; bit < 8; bit++)
          {
            if ((z & 0x1) != 0) {
              // This bitwise loop is the standard reflected CRC-32 used by PNG, processing one
              // byte per pass with no lookup table.
              z = z >>> 1 ^ 0xEDB88320;
            } else {
              z >>>= 1;
            }
          }
          crc = z;
        }
        // The final inversion completes CRC-32. Without a matching CRC a decoder may reject the
        // changed palette.
        int checksum = ~crc;
        debugStep = 7;
        // The CRC is written big-endian in the 4 bytes right after the palette data.
        data[(plte + 4 + size)] = ((byte)(checksum >> 24));
        data[(plte + 4 + size + 1)] = ((byte)(checksum >> 16));
        data[(plte + 4 + size + 2)] = ((byte)(checksum >> 8));
        data[(plte + 4 + size + 3)] = ((byte)checksum);
      }
      catch (Exception localException1)
      {
        System.out.println(new StringBuffer().append("imgConvert error ").append(localException1).append(" debug= ").append(debugStep).toString());
      }
      // Decoding runs even after a failed recolour, so the caller gets the image with its stored
      // colours.
      image = Image.createImage(data, 0, data.length);
    }
    catch (Exception localException2)
    {
      System.out.println(new StringBuffer().append("getColoredImage error ").append(localException2).toString());
      return null;
    }
    return image;
  }
  
  static Image createImage(String path)
  {
    // The path has no ".png" suffix. For "/res/task/ok" the file read is "/res/task/ok.png".
    byte[] data = loadPngBytes(path);
    try
    {
      // A null byte array from loadPngBytes throws here, inside the try, so the failure is logged
      // and null is returned.
      return Image.createImage(data, 0, data.length);
    }
    catch (Exception localException)
    {
      System.out.println(new StringBuffer()
        .append("create image error ex = ")
        .append(localException)
        .append("  filename = ")
        .append(path)
        .toString());
    }
    return null;
  }
  
  private void loadMapData(int mapId)
  {
    try
    {
      DataInputStream dataInputStream = 
        new DataInputStream(Game.openResource(getClass(), resolvePath(new StringBuffer().append(resourcePaths[3]).append("newbig").append(mapId).append(".bin").toString())));
      
      game.mapWidth = dataInputStream.readShort();
      game.mapHeight = dataInputStream.readShort();
      
      int cellCount = dataInputStream.readInt();
      game.mapCells = new short[cellCount];
      for (int i = 0; i < game.mapCells.length; i++) {
        // Each cell is stored as one signed byte and widened to short, so cell values range from
        // -128 to 127.
        game.mapCells[i] = dataInputStream.readByte();
      }
      int pairs = dataInputStream.readInt();
      // The count is in bytes and each row takes two, so a count of 8 makes 4 rows of 2 bytes.
      game.mapPairs = new byte[pairs / 2][2];
      for (int i = 0; i < pairs / 2; i++) {
        dataInputStream.readFully(game.mapPairs[i]);
      }
      int inactiveSize = dataInputStream.readInt();
      game.mapInactive = new byte[inactiveSize];
      dataInputStream.readFully(game.mapInactive);
      int maskSize = dataInputStream.readInt();
      game.mapMask = new byte[maskSize];
      dataInputStream.readFully(game.mapMask);
      
      dataInputStream.close();
    }
    catch (IOException localIOException)
    {
      // Only IOException is caught, so a negative count throws a runtime exception that escapes to
      // run().
      System.out.println(new StringBuffer()
        .append("readMapData error ex = ")
        .append(localIOException)
        .toString());
    }
  }
  
  static void saveSceneInfo()
  {
    DataOutputStream dataOutputStream = null;
    try
    {
      ByteArrayOutputStream bao = new ByteArrayOutputStream();
      dataOutputStream = new DataOutputStream(bao);
      // writeByte keeps only the low 8 bits of the scene id.
      dataOutputStream.writeByte(Game.sceneId);
      
      byte[] record = bao.toByteArray();
      RecordStore recordStore = RecordStore.openRecordStore("saveScene", true);
      // The store keeps one record. The first save adds it with id 1 in the new store, and later
      // saves overwrite record 1.
      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(record, 0, record.length);
      } else {
        recordStore.setRecord(1, record, 0, record.length);
      }
      recordStore.closeRecordStore();
      bao.close();
      dataOutputStream.close();
    }
    catch (Exception localException)
    {
      System.out.println(new StringBuffer()
        .append("saveSceneInfor error = ")
        .append(localException)
        .toString());
    }
  }
  
  static boolean loadSceneInfo()
  {
    try
    {
      // The store is created if it does not exist, so a first launch finds 0 records and returns
      // false.
      RecordStore recordStore = RecordStore.openRecordStore("saveScene", true);
      if (recordStore.getNumRecords() == 0) {
        recordStore.closeRecordStore();
        return false;
      }
      byte[] record = recordStore.getRecord(1);
      recordStore.closeRecordStore();
      ByteArrayInputStream bai = new ByteArrayInputStream(record);
      DataInputStream dataInputStream = new DataInputStream(bai);
      
      // The id is read back as a signed byte, so ids above 127 return negative. Both the static
      // and the instance scene id get this value.
      Game.sceneId = (game.currentSceneId = dataInputStream.readByte());
      
      return true;
    }
    catch (Exception localException)
    {
      System.out.println(new StringBuffer()
        .append("getSceneId error ")
        .append(localException).toString());
    }
    return false;
  }
  
  /**
   * The record holds posX, posY and direction. A failure is logged.
   */
  static void savePointInfo(Actor actor)
  {
    try
    {
      DataOutputStream dataOutputStream = null;
      ByteArrayOutputStream bao = new ByteArrayOutputStream();
      dataOutputStream = new DataOutputStream(bao);
      // The record is 5 bytes: posX and posY as shorts, then facing as a byte.
      dataOutputStream.writeShort(actor.posX);
      dataOutputStream.writeShort(actor.posY);
      dataOutputStream.writeByte(actor.facing);
      
      byte[] record = bao.toByteArray();
      RecordStore recordStore = RecordStore.openRecordStore("savePoint", true);
      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(record, 0, record.length);
      } else {
        recordStore.setRecord(1, record, 0, record.length);
      }
      recordStore.closeRecordStore();
      bao.close();
      dataOutputStream.close();
    }
    catch (Exception localException)
    {
      System.out.println(new StringBuffer().append("savePointInfor error = ").append(localException).toString());
    }
  }
  
  static boolean loadPointInfo(Actor actor)
  {
    try
    {
      RecordStore recordStore = RecordStore.openRecordStore("savePoint", true);
      if (recordStore.getNumRecords() == 0) {
        recordStore.closeRecordStore();
        return false;
      }
      byte[] record = recordStore.getRecord(1);
      recordStore.closeRecordStore();
      ByteArrayInputStream bai = new ByteArrayInputStream(record);
      DataInputStream dataInputStream = new DataInputStream(bai);
      
      // extraX and extraY are set to the restored position as well, so they agree with posX and
      // posY after a load.
      actor.extraX = (actor.posX = dataInputStream.readShort());
      actor.extraY = (actor.posY = dataInputStream.readShort());
      actor.facing = dataInputStream.readByte();
      

      return true;
    }
    catch (Exception localException)
    {
      System.out.println(new StringBuffer()
        .append("getSavePointInfor error = ")
        .append(localException)
        .toString());
    }
    return false;
  }
  
  static byte[] savePersonInfo(Actor actor)
  {
    try
    {
      DataOutputStream dataOutputStream = null;
      ByteArrayOutputStream bao = new ByteArrayOutputStream();
      dataOutputStream = new DataOutputStream(bao);
      // The write order here is the record format. loadPersonInfo reads the same fields in the
      // same order and widths, so both methods must be changed together.
      dataOutputStream.writeShort(actor.posX);
      dataOutputStream.writeShort(actor.posY);
      dataOutputStream.writeByte(actor.facing);
      
      dataOutputStream.writeShort(actor.props[0].value);
      
      dataOutputStream.writeByte(TaskChecker.taskType);
      dataOutputStream.writeByte(TaskChecker.taskPhase);
      dataOutputStream.writeByte(TaskChecker.current);
      
      dataOutputStream.writeInt(game.stats.value);
      
      dataOutputStream.writeByte(actor.type);
      dataOutputStream.writeByte(Player2.weaponType);
      
      dataOutputStream.writeInt(TaskChecker.taskTimer);
      dataOutputStream.writeInt(TaskChecker.taskCounter);
      
      dataOutputStream.writeInt(TaskChecker.killCount);
      
      // Each loop writes as many values as its array has. Changing an array's length shifts every
      // later field, and records saved before the change then load wrongly.
      for (int i = 0; i < Player2.equipSlots.length; i++) {
        dataOutputStream.writeShort(Player2.equipSlots[i]);
      }
      
      for (int i = 0; i < EquipUpgrade.coins.length; i++) {
        dataOutputStream.writeInt(EquipUpgrade.coins[i]);
      }
      for (int i = 0; i < EquipUpgrade.spent.length; i++) {
        dataOutputStream.writeInt(EquipUpgrade.spent[i]);
      }
      for (int i = 0; i < EquipUpgrade.slots.length; i++) {
        dataOutputStream.writeInt(EquipUpgrade.slots[i]);
      }
      for (int i = 0; i < EquipUpgrade.pendingFlags.length; i++) {
        dataOutputStream.writeBoolean(EquipUpgrade.pendingFlags[i]);
      }
      for (int i = 0; i < EquipUpgrade.shown.length; i++) {
        dataOutputStream.writeBoolean(EquipUpgrade.shown[i]);
      }
      for (int i = 0; i < Player2.learnedSkills.length; i++) {
        dataOutputStream.writeByte(Player2.learnedSkills[i]);
      }
      for (int i = 0; i < Player2.skillLevels.length; i++) {
        dataOutputStream.writeByte(Player2.skillLevels[i]);
      }
      for (int i = 0; i < Painter.buffer.length; i++) {
        dataOutputStream.writeByte(Painter.buffer[i]);
      }
      for (int i = 0; i < Game.eventFlags.length; i++) {
        dataOutputStream.writeByte(Game.eventFlags[i]);
      }
      
      for (int i = 0; i < TaskChecker.taskFlags.length; i++) {
        dataOutputStream.writeByte(TaskChecker.taskFlags[i]);
      }
      for (int i = 0; i < Player2.comboReady.length; i++) {
        dataOutputStream.writeByte(Player2.comboReady[i]);
      }
      for (int i = 0; i < Player2.bonusReady.length; i++) {
        dataOutputStream.writeByte(Player2.bonusReady[i]);
      }
      for (int i = 0; i < Player2.powerReady.length; i++) {
        dataOutputStream.writeByte(Player2.powerReady[i]);
      }
      
      for (int i = 0; i < Player2.attributeValues.length; i++) {
        dataOutputStream.writeShort(Player2.attributeValues[i]);
      }
      
      for (int i = 0; i < Player2.itemSlots.length; i++) {
        dataOutputStream.writeByte(Player2.itemSlots[i]);
      }
      for (int i = 0; i < Player2.itemAmounts.length; i++) {
        dataOutputStream.writeByte(Player2.itemAmounts[i]);
      }
      for (int i = 0; i < game.itemIds.length; i++) {
        dataOutputStream.writeByte(game.itemIds[i]);
      }
      for (int i = 0; i < game.itemValues.length; i++) {
        dataOutputStream.writeInt(game.itemValues[i]);
      }
      for (int i = 0; i < game.equipIds.length; i++) {
        dataOutputStream.writeByte(game.equipIds[i]);
      }
      for (int i = 0; i < game.equipValues.length; i++) {
        dataOutputStream.writeInt(game.equipValues[i]);
      }
      for (int i = 0; i < game.skillIds.length; i++) {
        dataOutputStream.writeByte(game.skillIds[i]);
      }
      for (int i = 0; i < game.skillValues.length; i++) {
        dataOutputStream.writeInt(game.skillValues[i]);
      }
      for (int i = 0; i < game.statValues.length; i++) {
        dataOutputStream.writeInt(game.statValues[i]);
      }
      
      for (int i = 0; i < EquipUpgrade.spareBytes.length; i++) {
        dataOutputStream.writeByte(EquipUpgrade.spareBytes[i]);
      }
      // Only the low 8 bits of props[2].value are stored, so a value above 127 reads back changed.
      dataOutputStream.writeByte(actor.props[2].value);
      for (int i = 0; i < Player2.questFlags.length; i++) {
        dataOutputStream.writeByte(Player2.questFlags[i]);
      }
      
      dataOutputStream.writeShort(game.checkpoint.x);
      dataOutputStream.writeShort(game.checkpoint.y);
      dataOutputStream.writeShort(Game.stageProgress);
      dataOutputStream.writeInt(EquipUpgrade.tier);
      // props[5].value is written as an int but read back with a cast to short, so values outside
      // the short range come back truncated.
      dataOutputStream.writeInt(actor.props[5].value);
      dataOutputStream.writeByte(Player2.difficulty);
      for (int i = 0; i < Player2.stageRecords.length; i++) {
        for (int j = 0; j < Player2.stageRecords[i].length; j++) {
          dataOutputStream.writeByte(Player2.stageRecords[i][j]);
        }
      }
      // The mode byte closes the record, so a shorter record written by an older layout fails with
      // an EOFException in loadPersonInfo.
      dataOutputStream.writeByte(game.settings.mode);
      
      byte[] record = bao.toByteArray();
      RecordStore recordStore = RecordStore.openRecordStore("savePer", true);
      if (recordStore.getNumRecords() == 0) {
        recordStore.addRecord(record, 0, record.length);
      } else {
        recordStore.setRecord(1, record, 0, record.length);
      }
      recordStore.closeRecordStore();
      bao.close();
      dataOutputStream.close();
      // The bytes written are also returned, so a caller can use the saved state without reading
      // the store back. null means the save failed.
      return record;
    }
    catch (Exception localException)
    {
      System.out.println(new StringBuffer()
        .append("savePersonInfo error ")
        .append(localException)
        .append(" debug = ")
        .append(0)
        .toString());
    }
    return null;
  }
  
  static boolean loadPersonInfo(Actor actor)
  {
    try
    {
      RecordStore recordStore = RecordStore.openRecordStore("savePer", true);
      // An empty store returns false without touching any field, so the game keeps its starting
      // values.
      if (recordStore.getNumRecords() == 0) {
        recordStore.closeRecordStore();
        return false;
      }
      byte[] record = recordStore.getRecord(1);
      recordStore.closeRecordStore();
      ByteArrayInputStream bai = new ByteArrayInputStream(record);
      DataInputStream dataInputStream = new DataInputStream(bai);
      
      // Fields are assigned as they are read, so a failure partway leaves the earlier fields
      // restored and the later ones unchanged.
      actor.posX = dataInputStream.readShort();
      actor.posY = dataInputStream.readShort();
      actor.facing = dataInputStream.readByte();
      
      // The order and widths mirror savePersonInfo exactly: short, short, byte, short, three
      // bytes, int, and so on.
      actor.props[0].value = dataInputStream.readShort();
      TaskChecker.taskType = dataInputStream.readByte();
      TaskChecker.taskPhase = dataInputStream.readByte();
      TaskChecker.current = dataInputStream.readByte();
      game.stats.value = dataInputStream.readInt();
      
      actor.type = dataInputStream.readByte();
      Player2.weaponType = dataInputStream.readByte();
      
      TaskChecker.taskTimer = dataInputStream.readInt();
      TaskChecker.taskCounter = dataInputStream.readInt();
      
      TaskChecker.killCount = dataInputStream.readInt();
      

      for (int i = 0; i < Player2.equipSlots.length; i++) {
        Player2.equipSlots[i] = dataInputStream.readShort();
      }
      for (int i = 0; i < EquipUpgrade.coins.length; i++) {
        EquipUpgrade.coins[i] = dataInputStream.readInt();
      }
      for (int i = 0; i < EquipUpgrade.spent.length; i++) {
        EquipUpgrade.spent[i] = dataInputStream.readInt();
      }
      for (int i = 0; i < EquipUpgrade.slots.length; i++) {
        EquipUpgrade.slots[i] = dataInputStream.readInt();
      }
      for (int i = 0; i < EquipUpgrade.pendingFlags.length; i++) {
        EquipUpgrade.pendingFlags[i] = dataInputStream.readBoolean();
      }
      for (int i = 0; i < EquipUpgrade.shown.length; i++) {
        EquipUpgrade.shown[i] = dataInputStream.readBoolean();
      }
      for (int i = 0; i < Player2.learnedSkills.length; i++) {
        Player2.learnedSkills[i] = dataInputStream.readByte();
      }
      for (int i = 0; i < Player2.skillLevels.length; i++) {
        Player2.skillLevels[i] = dataInputStream.readByte();
      }
      for (int i = 0; i < Painter.buffer.length; i++) {
        Painter.buffer[i] = dataInputStream.readByte();
      }
      for (int i = 0; i < Game.eventFlags.length; i++) {
        Game.eventFlags[i] = dataInputStream.readByte();
      }
      
      for (int i = 0; i < TaskChecker.taskFlags.length; i++) {
        TaskChecker.taskFlags[i] = dataInputStream.readByte();
      }
      for (int i = 0; i < Player2.comboReady.length; i++) {
        Player2.comboReady[i] = dataInputStream.readByte();
      }
      
      for (int i = 0; i < Player2.bonusReady.length; i++) {
        Player2.bonusReady[i] = dataInputStream.readByte();
      }
      for (int i = 0; i < Player2.powerReady.length; i++) {
        Player2.powerReady[i] = dataInputStream.readByte();
      }
      for (int i = 0; i < Player2.attributeValues.length; i++) {
        Player2.attributeValues[i] = dataInputStream.readShort();
      }
      for (int i = 0; i < Player2.itemSlots.length; i++) {
        Player2.itemSlots[i] = dataInputStream.readByte();
      }
      for (int i = 0; i < Player2.itemAmounts.length; i++) {
        Player2.itemAmounts[i] = dataInputStream.readByte();
      }
      for (int i = 0; i < game.itemIds.length; i++) {
        game.itemIds[i] = dataInputStream.readByte();
      }
      for (int i = 0; i < game.itemValues.length; i++) {
        game.itemValues[i] = dataInputStream.readInt();
      }
      for (int i = 0; i < game.equipIds.length; i++) {
        game.equipIds[i] = dataInputStream.readByte();
      }
      for (int i = 0; i < game.equipValues.length; i++) {
        game.equipValues[i] = dataInputStream.readInt();
      }
      for (int i = 0; i < game.skillIds.length; i++) {
        game.skillIds[i] = dataInputStream.readByte();
      }
      for (int i = 0; i < game.skillValues.length; i++) {
        game.skillValues[i] = dataInputStream.readInt();
      }
      for (int i = 0; i < game.statValues.length; i++) {
        game.statValues[i] = dataInputStream.readInt();
      }
      for (int i = 0; i < EquipUpgrade.spareBytes.length; i++) {
        EquipUpgrade.spareBytes[i] = dataInputStream.readByte();
      }
      actor.props[2].value = dataInputStream.readByte();
      for (int i = 0; i < Player2.questFlags.length; i++) {
        Player2.questFlags[i] = dataInputStream.readByte();
      }
      game.checkpoint.x = dataInputStream.readShort();
      game.checkpoint.y = dataInputStream.readShort();
      Game.stageProgress = dataInputStream.readShort();
      EquipUpgrade.tier = dataInputStream.readInt();
      actor.props[5].value = (short) dataInputStream.readInt();
      Player2.difficulty = dataInputStream.readByte();
      for (int i = 0; i < Player2.stageRecords.length; i++) {
        for (int j = 0; j < Player2.stageRecords[i].length; j++) {
          Player2.stageRecords[i][j] = dataInputStream.readByte();
        }
      }
      // The last read is the settings mode, which matches the last byte savePersonInfo writes.
      game.settings.mode = dataInputStream.readByte();
      

      return true;
    }
    catch (Exception localException)
    {
      System.out.println(new StringBuffer()
        .append("getPersonInfo error = ")
        .append(localException)
        .append(" debug = ")
        .append(0)
        .toString());
    }
    return false;
  }
  
  /*
   * RESOURCE (DAT FILES) Offsets
   */
  private static final short[] stringOffsets = {
	    0, 0, 253, 755, 1413, 2126, 2128
  };
 
  /**
   * Colour pairs for loadSprite: fromColorTable[n][k] is replaced by toColorTable[n][k]. Each pair of
   * rows must be the same length. Row 0 is an empty placeholder.
   */
  private int[][] fromColorTable = {
	    new int[0], 

	    {
	      5251072, 
	      16298088, 
	      16293912, 
	      14731376, 
	      16316608, 
	      7348224, 
	      11026432, 
	      14702608, 
	      16316440, 
	      12079104, 
	      6825984, 
	      14704648, 
	      
	      4200464, 
	      8925192, 
	      15237144, 
	      11024408, 
	      5775376, 
	      12603424, 
	      7346176, 
	      15249488, 
	      15226880, 
	      14714928, 
	      15235104, 
	      16316416, 
	      
	      4200456, 
	      14719040, 
	      16316520, 
	      13930839, 
	      15585175, 
	      13140024, 
	      13604972, 
	      16118744, 
	      14200928, 
	      13144136, 
	      15301143, 
	      15301399, 
	      
	      7942160, 
	      8927248, 
	      11026464, 
	      12599328, 
	      7876624, 
	      16283648, 
	      14211208, 
	      12630136, 
	      15268000, 
	      15263888, 
	      14737544, 
	      16304144, 
	      
	      14727272, 
	      16285728, 
	      13656088, 
	      15757328, 
	      14710832, 
	      4204584, 
	      11554840, 
	      8925208, 
	      6301720, 
	      15769640, 
	      16308304, 
	      15239192, 
	      
	      15247456, 
	      15790216, 
	      12613656, 
	      16314584, 
	      9653014, 
	      5582109, 
	      7026460, 
	      7487267, 
	      2101256, 
	      11560976, 
	      3020562, 
	      9981968, 
	      
	      8536094, 
	      6301712, 
	      13135936, 
	      7555116, 
	      11421458, 
	      4726808, 
	      3153944, 
	      2103320, 
	      10968879, 
	      12746025, 
	      8801831, 
	      14196760, 
	      
	      10122584, 
	      15245336, 
	      8345403, 
	      16316007, 
	      16313443, 
	      9461776, 
	      15255592, 
	      9917739, 
	      11626029, 
	      13389063, 
	      9842710, 
	      10236160, 
	      
	      14578448, 
	      16248584, 
	      16758016, 
	      14572040, 
	      6560267, 
	      14386438, 
	      13921543, 
	      11505017, 
	      13811118, 
	      7538688, 
	      8524032, 
	      4206648, 
	      
	      12727304, 
	      12134154 }, 
	    
	    {
	      3680264, 
	      4732944, 
	      14526576, 
	      16768377, 
	      15908723, 
	      13215325, 
	      12224585, 
	      10711095, 
	      9467936, 
	      10518576, 
	      5783568, 
	      9858608, 
	      
	      10714448, 
	      8543273, 
	      8546345, 
	      12038296, 
	      12099664, 
	      12628072, 
	      6836248, 
	      11046976, 
	      2368025, 
	      13020286, 
	      16043651, 
	      16316608, 
	      
	      9463840, 
	      7886880, 
	      3547712, 
	      15907713, 
	      15705151, 
	      16703110, 
	      3550514, 
	      15585175, 
	      16430452, 
	      14207104, 
	      15259792, 
	      6638361, 
	      
	      5521693, 
	      1648153, 
	      16316648, 
	      14986093, 
	      16767899, 
	      16773253, 
	      14714704, 
	      9013367, 
	      10642211, 
	      13930839, 
	      14323524, 
	      4340550, 
	      
	      10263677, 
	      7832413, 
	      4141856, 
	      5599060, 
	      4611898, 
	      13329152, 
	      11554840, 
	      15769640, 
	      15247456, 
	      15790216, 
	      16314584, 
	      16308304, 
	      
	      6301712, 
	      13135936, 
	      8925208, 
	      4726808, 
	      3153944, 
	      2103320 }, 
	    
	    {
	      14608889, 
	      4485047, 
	      9347290, 
	      8031435, 
	      1524871, 
	      1453171, 
	      3036574, 
	      9747183, 
	      16318457, 
	      10799025, 
	      15007725, 
	      12969684, 
	      
	      10533038, 
	      11190440, 
	      13820104, 
	      14872792, 
	      12243128, 
	      9877226, 
	      9543824, 
	      7897480, 
	      12571378, 
	      12107912, 
	      13624055, 
	      15792375, 
	      
	      11388911, 
	      10533030, 
	      6709368, 
	      8953944, 
	      14807255, 
	      14807511, 
	      14676438, 
	      15069660, 
	      14610901, 
	      13754568, 
	      9480350, 
	      13953208, 
	      
	      2119768, 
	      5007458, 
	      1583136, 
	      5791832 }, 
	    
	    {
	      3676160, 
	      16281632, 
	      16267296, 
	      7346200, 
	      15743008, 
	      4722688, 
	      3672064, 
	      2099200, 
	      7348224, 
	      8921088, 
	      9447424, 
	      2623488, 
	      
	      16300096, 
	      15216656, 
	      6297600, 
	      13643800, 
	      8921112, 
	      5249048, 
	      15751200, 
	      4198400, 
	      11544600, 
	      8398872, 
	      7352344, 
	      5773336, 
	      
	      1581056, 
	      6297624, 
	      5253144, 
	      5773320, 
	      10496024, 
	      13119512, 
	      2639896, 
	      6840408, 
	      7895144, 
	      11034688, 
	      9449488, 
	      8945784, 
	      
	      4745264, 
	      10000520, 
	      11051160, 
	      9474176, 
	      11579552, 
	      8407080, 
	      6850608, 
	      5787720, 
	      9977896, 
	      8427584, 
	      11556904, 
	      6320176, 
	      
	      4735032, 
	      6848568, 
	      6299656, 
	      12601360, 
	      16310456, 
	      15239256, 
	      8398856, 
	      12611664, 
	      11026448, 
	      9975824, 
	      5251088, 
	      7354392, 
	      
	      6301712, 
	      9453600, 
	      6830112, 
	      11030584, 
	      12081200, 
	      15749136, 
	      2625536, 
	      11022336, 
	      13664344, 
	      14170112 }, 
	    
	    {
	      7356512, 
	      9457776, 
	      6303824, 
	      4198448, 
	      5251136, 
	      3145760, 
	      14717104, 
	      11563152, 
	      1581112, 
	      7364688, 
	      8941656, 
	      2101256, 
	      
	      12624000, 
	      14200936, 
	      11569240, 
	      9459784, 
	      3166296, 
	      15790296, 
	      15780000 } };
  
  /**
   * Each row here is paired with the fromColorTable row of the same index. Entry k gives the
   * 0xRRGGBB colour that replaces fromColorTable[n][k].
   */
  private int[][] toColorTable = {
	    new int[0], 
	    
	    {
	      2174767, 
	      11126977, 
	      9550496, 
	      11391937, 
	      15530213, 
	      3094072, 
	      4612192, 
	      6455942, 
	      13955488, 
	      5141102, 
	      2833724, 
	      6457736, 
	      
	      2106408, 
	      3754831, 
	      7709593, 
	      4872803, 
	      2699318, 
	      6058616, 
	      3092532, 
	      10143157, 
	      6325637, 
	      8299933, 
	      7707800, 
	      13824150, 
	      
	      1909799, 
	      9089446, 
	      14677185, 
	      9283491, 
	      12704465, 
	      7903377, 
	      9939624, 
	      15332846, 
	      10272689, 
	      8692634, 
	      7511703, 
	      7577496, 
	      
	      3688010, 
	      4084052, 
	      5267560, 
	      5727859, 
	      3622474, 
	      7446934, 
	      12180680, 
	      10599854, 
	      14480856, 
	      13429457, 
	      12510414, 
	      11522973, 
	      
	      10799033, 
	      8169378, 
	      6521988, 
	      7248278, 
	      7903640, 
	      3026483, 
	      5599088, 
	      4082258, 
	      3225662, 
	      9354150, 
	      12968119, 
	      7841948, 
	      
	      10403510, 
	      14217422, 
	      6787461, 
	      15332591, 
	      4940641, 
	      3291452, 
	      3884873, 
	      4345680, 
	      1119510, 
	      5931382, 
	      1776928, 
	      5007460, 
	      
	      4543830, 
	      3029308, 
	      7769230, 
	      4806230, 
	      5203818, 
	      2632752, 
	      2172198, 
	      1710620, 
	      6321525, 
	      7378315, 
	      5202015, 
	      8107677, 
	      
	      7635327, 
	      8829344, 
	      5792868, 
	      14611392, 
	      14085567, 
	      5206629, 
	      10933158, 
	      5728874, 
	      6651516, 
	      5600375, 
	      4345688, 
	      4280659, 
	      
	      6985358, 
	      13298585, 
	      10733718, 
	      6194308, 
	      2764856, 
	      7120017, 
	      6459527, 
	      9410712, 
	      12436676, 
	      3154474, 
	      3550774, 
	      3487035, 
	      
	      5266790, 
	      5066844 }, 
	    
	    {
	      3672840, 
	      4724240, 
	      14512249, 
	      16747641, 
	      15889267, 
	      13198685, 
	      12208462, 
	      10696511, 
	      9450784, 
	      10501424, 
	      5772560, 
	      9842992, 
	      10702933, 
	      8530219, 
	      8532777, 
	      12033432, 
	      12083536, 
	      12614504, 
	      6823960, 
	      11030848, 
	      2366233, 
	      13009278, 
	      16026243, 
	      16307904, 
	      
	      9446688, 
	      7873312, 
	      2368064, 
	      15892875, 
	      15679300, 
	      16684678, 
	      3484982, 
	      15571863, 
	      16413827, 
	      14193536, 
	      15246224, 
	      6626585, 
	      
	      5513245, 
	      2172441, 
	      16314088, 
	      14970230, 
	      16752539, 
	      16754565, 
	      14700655, 
	      9010551, 
	      10625839, 
	      13916008, 
	      14304339, 
	      3881798, 
	      
	      10258813, 
	      8616029, 
	      4136992, 
	      6647636, 
	      6053690, 
	      13303831, 
	      11540539, 
	      15738920, 
	      15229034, 
	      15774088, 
	      16309720, 
	      16282448, 
	      
	      6295592, 
	      13123681, 
	      8919107, 
	      4724781, 
	      3151902, 
	      2103325 }, 
	    
	    {
	      15856357, 
	      9804385, 
	      12502689, 
	      11384462, 
	      6777395, 
	      5331757, 
	      8094026, 
	      14080171, 
	      16644859, 
	      12496304, 
	      16313326, 
	      14536142, 
	      
	      11708070, 
	      12234422, 
	      14339802, 
	      15392490, 
	      13287110, 
	      13751467, 
	      10261657, 
	      8684412, 
	      14935500, 
	      10983090, 
	      15592665, 
	      16184306, 
	      
	      14474942, 
	      11708074, 
	      6976102, 
	      8743565, 
	      15326696, 
	      15392233, 
	      15392232, 
	      15458795, 
	      15391976, 
	      14339801, 
	      10655382, 
	      14271708, 
	      
	      4864814, 
	      6379091, 
	      2366492, 
	      6183516 }, 
	    
	    {
	      2892811, 
	      13346125, 
	      13337933, 
	      6109994, 
	      12878155, 
	      3745295, 
	      2890507, 
	      1642758, 
	      5783319, 
	      7031068, 
	      7491870, 
	      2036744, 
	      
	      13750118, 
	      12286525, 
	      4994324, 
	      11104062, 
	      7358767, 
	      4468259, 
	      12883019, 
	      3285773, 
	      9461304, 
	      6966061, 
	      6113578, 
	      4862245, 
	      
	      923910, 
	      5322023, 
	      4470563, 
	      4665624, 
	      8607540, 
	      10710333, 
	      2244130, 
	      6578779, 
	      7435371, 
	      9600085, 
	      7689771, 
	      8684155, 
	      
	      4086843, 
	      9540747, 
	      10789531, 
	      9014403, 
	      11119779, 
	      7167290, 
	      5338434, 
	      5526091, 
	      8414015, 
	      6718802, 
	      9665092, 
	      5005885, 
	      
	      4473403, 
	      5599559, 
	      5060890, 
	      10188597, 
	      15395013, 
	      13282934, 
	      6769441, 
	      11046759, 
	      8939824, 
	      8084780, 
	      4338461, 
	      6114602, 
	      
	      5193248, 
	      7888695, 
	      5851951, 
	      9466703, 
	      10190156, 
	      12685119, 
	      2038024, 
	      8740643, 
	      12033905, 
	      11237165 }, 
	    
	    {
	      5521520, 
	      7688336, 
	      4468832, 
	      2363456, 
	      3416144, 
	      1310768, 
	      13013216, 
	      9793712, 
	      1587250, 
	      7360605, 
	      8935532, 
	      2099222, 
	      
	      12615834, 
	      14182535, 
	      11556985, 
	      9455738, 
	      3168315, 
	      15784664, 
	      15769793 } };
  
  /**
   * loadActorImages uses row 0 as the source colours and rows 1 and 2 as two replacement sets. All
   * three rows must therefore have the same length.
   */
  private int[][] paletteTable = {
	    
	    {
	      16561408, 
	      65535, 
	      16610304, 
	      15089408, 
	      16773120, 
	      11403264, 
	      6422528, 
	      65535, 
	      16777113, 
	      65535 }, 
	    
	    {
	      6344944, 
	      61680, 
	      5288176, 
	      4231408, 
	      7401712, 
	      4223216, 
	      998061, 
	      61680, 
	      15790320, 
	      45296 }, 
	    
	   {
	      11385855, 
	      53759, 
	      9211903, 
	      7564287, 
	      12440063, 
	      3473639, 
	      4456654, 
	      59135, 
	      13559551, 
	      36863 } };
  

  
  /**
   * Whole resource file currently being parsed. Each loader replaces it and sets it to null when
   * done.
   */
  private byte[] buffer;
  /**
   * Read cursor into buffer. seekSection sets it and every read method advances it.
   */
  private int offset;
  
  /**
   * Tile ids loaded for every scene except 0 and 1, and only when their slot is still empty.
   */
  private static final byte[] clearIds = {
	      1, 2, 3, 20, 26, 34, 47, 48, 
	      56, 
	      59, 60, 61, 63, 69, 71 };
/**
 * The static tables below are filled by the loaders. Each stays null until its loader runs, or
 * when a scene has no section for it.
 */
public static short[][] objectTable;
public static short[][][] layerAnimation;
static short[][][] drawLayerD;
public static short[][][] drawLayerC;
static short[][][] framePieces;
static byte[][][] animBytes;
static short[][][] animTiles;
public static short[][] drawPoints;
public static short[][] frameOffsets;
static byte[][] boxSizes;
static byte[][] boxOffsets;
static byte[][] partRects;
static short[][][] clipRects;
static short[][][] actorLayerA;
static short[][][] actorLayerB;
static short[][][] actorLayerC;
static short[][][] auxLayer;
static short[][][] demoScripts;
static short[][] tileTable;
static short[][] tileTableB;
static short[][] objectTableA;
static short[][] spriteTable;
static short[][] platformDefs;
static short[][] platformCellPositions;
static short[][] safeAreas;
static short[][] stepTable;
static short[][] trackTable;
static short[][] flagTable;
static short[][] pathTable;
static short[][] bodyTable;
static short[][] armTable;
static short[][] weaponTable;
static short[][] effectTable;
static short[][] petTable;
static short[][] personTable;
static short[][] buildTable;
static short[][] itemTable;
static short[][] pixelTable;
static byte[][] actionFrames;
static byte[][] enemyActionFrames;
static byte[][] cellFlags;
/**
 * One row per scene, each listing the tile ids that loadObjectImages always reloads for that
 * scene.
 */
private static byte[][] objectBytes;
static byte[][] attackIndex;
static byte[][] playerPartRects;
/**
 * Rows whose entry [0] is a game.images index and whose later entries are scene ids. Filled by
 * loadOtherData(false).
 */
private static byte[][] itemGroups;
/**
 * Per-scene sprite and background row, used by loadSprite. Filled only by loadOtherData(true).
 */
private static byte[][] imageIds;
static short[][] headTable;
static byte[] cosTable;
static short[][][][] blockLayers = null;
static short[][][] trackSpawns = null;
static short[][][] trackScripts = null;
static short[][][] actorLayerD = null;
static short[][][] actorLayerE = null;
static short[][][] actorLayerF = null;
static short[][][] personScripts;
static String[] strMenu;
static String[] strDialog;
static String[] strItem;
static String[] strTip;
static String[] strSkill;
static String[] strOther;
static Image[] logoImages = new Image[2];
static int[] sceneIndex;
/**
 * Folder and file names used by index, for example 37 is "task/" and 27 is "head/". Inserting an
 * entry shifts every later index used in this class.
 */
private static final String[] resourcePaths = {
  "/res/", "act/", "back/", "data/", "gm/", "menu/", "project/", "role/", "select/", "tell/", 
  "/res/SpData", 
  "/res/DrawActorData", 
  "/res/DrawOtherData", 
  "/res/OtherData", 
  "/res/StringData", 
  "/res/PersonData", 
  "smallgame/", 
  "tip/", 
  "/res/trackInfor", 
  "house/", 
  "/res/CgInfor", 
  "gameloading/", 
  "treasure/", 
  "armament/", 
  "map/", 
  "worldmap/", 
  "statusBar/", 
  "head/", 
  "music/", 
  "armLevel/", 
  "pet/", 
  "demo/", 
  "/res/effectData", 
  "rollmap/", 
  "blade/", 
  "load/", 
  "gameCg/", 
  "task/", 
  "ArmLevel/", 
  "shop/", 
  "logo/", 
  "logonew/" };

/**
 * The load path run() takes next. startLoading sets it just before the thread starts, and -1 takes
 * the default path.
 */
private static int loadMode = -1;

/**
 * sp is the scene id. Head image 0 is
 * loaded for every scene, including scene 19, which returns early.
 */
private static void loadSpriteSet(int sp)
{
// Head image 0 is loaded only when missing, so it stays loaded across scenes until
// setSceneImages(0, ...) clears all head images.
if (game.headImages[0] == null) {
  game.headImages[0] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(0).toString()));
}
switch (sp)
{
case 47: 
  if (game.headImages[1] == null) {
    game.headImages[1] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(1).toString()));
  }
  break;
case 10: 
  if (game.headImages[2] == null) {
    game.headImages[2] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(2).toString()));
  }
  if (game.headImages[4] == null) {
    game.headImages[4] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(4).toString()));
  }
  break;
case 23: 
  if (game.headImages[1] == null) {
    game.headImages[1] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(1).toString()));
  }
  break;
case 31: 
  break;
case 19: 
  return;
case 0: 
  // Scene 0 fills head slots 1, 2, 6, 7 and 8 where they are empty. Slots 3 and 5 are not loaded
  // here for any scene.
  for (int j : new int[] { 1, 2, 6, 7, 8 }) {
    if (game.headImages[j] == null) {
      game.headImages[j] = createImage(resolvePath(new StringBuffer().append(resourcePaths[27]).append(j).toString()));
    }
  }
  break;
default: 
  break;
}
}

private static void loadHudImages()
{
// Every empty tip slot is filled, even though loadImages for screen 3 may already have loaded
// them.
for (int j = 0; j < game.tipImages.length; j++) {
  if (game.tipImages[j] == null) {
    game.tipImages[j] = createImage(resolvePath(new StringBuffer().append(resourcePaths[17]).append(j).toString()));
  }
}
}

/**
 * Each itemGroups row holds a game.images index at [0] followed by the scene ids that need it. Any
 * match loads the image, and a row matching twice loads it twice.
 */
private static void loadGroupImages(int loadId)
{
// For the row {5, 3, 11}, loading scene 3 or 11 sets game.images[5] from "/res/act/5".
for (int j = 0; j < itemGroups.length; j++) {
  for (int k = 1; k < itemGroups[j].length; k++) {
    if (itemGroups[j][k] == loadId) {
      // The index comes from a signed byte, so a value above 127 in the table would be negative
      // and throw. loadGameImage catches that and logs it.
      game.images[itemGroups[j][0]] = createImage(resolvePath(new StringBuffer().append(resourcePaths[1]).append(itemGroups[j][0]).toString()));
    }
  }
}
}

private static void loadObjectImages(int loadId)
{
int debugStep = 0;
try
{
  // Scenes 0 and 1 skip the shared clearIds tiles, but they still get their own per-scene tiles
  // below.
  System.out.println(new StringBuffer().append("sp   ").append(loadId).toString());
  switch (loadId)
  {
  case 0: 
  case 1: 
    break;
  default: 
    for (int k = 0; k < clearIds.length; k++) {
      if (game.tileImages[clearIds[k]] == null) {
        // For clear id 20 this fills tileImages[20] from "/res/t20.png" when that slot is empty.
        game.tileImages[clearIds[k]] = createImage(resolvePath(new StringBuffer().append("t").append(clearIds[k]).toString()));
      }
    }
  }
  debugStep = 1;
  // Per-scene tiles are always reloaded. A negative byte id, or a null objectBytes because
  // OtherData was not read, throws and is logged with debugStep 1.
  for (int k = 0; k < objectBytes[loadId].length; k++) {
    game.tileImages[objectBytes[loadId][k]] = createImage(resolvePath(new StringBuffer().append("t").append(objectBytes[loadId][k]).toString()));
  }
}
catch (Exception localException)
{
  System.out.println(new StringBuffer().append(" loadObjectImg er = ").append(localException).append(" debug ").append(debugStep).append(" sp = ").append(loadId).toString());
}
}

private static void loadMapImages()
{
// Status bar image j comes from "/res/statusBar/j" and is loaded only when its slot is empty.
for (int j = 0; j < game.statusBarImages.length; j++) {
  if (game.statusBarImages[j] == null) {
    game.statusBarImages[j] = createImage(resolvePath(new StringBuffer().append(resourcePaths[26]).append(j).toString()));
  }
}
}

/**
 * Loads the current blade image and both recoloured variants of act image 1, then the actor images
 * for scene sp.
 */
private void loadActorImages(int sp)
{
// comboReady[0] is treated as 1-based, so it must be at least 1. A level of 0 indexes -1 and
// throws.
if (game.bladeImages[(Player2.comboReady[0] - 1)] == null) {
  // For comboReady[0] = 2, slot 1 is filled from "/res/blade/1.png", and only when it is empty.
  game.bladeImages[(Player2.comboReady[0] - 1)] = createImage(resolvePath(new StringBuffer().append(resourcePaths[34]).append(Player2.comboReady[0] - 1).toString()));
}
// Both variants start from "/res/act/1" and use paletteTable[0] as their source colours.
// colorImage takes row 1's colours and colorImageB takes row 2's.
colorImage = createColoredImage(resolvePath(new StringBuffer().append(resourcePaths[1]).append(1).toString()), paletteTable[0], paletteTable[1], false);
colorImageB = createColoredImage(resolvePath(new StringBuffer().append(resourcePaths[1]).append(1).toString()), paletteTable[0], paletteTable[2], false);
switch (sp)
{
// Scene 1 and the default case fill only empty slots, while scenes 0 and 55 reload their slots
// every time, replacing any image already there.
case 1: 
  for (int k : new int[] { 0, 1, 2, 3, 4, 6 }) {
    if (game.images[k] == null) {
      game.images[k] = createImage(resolvePath(new StringBuffer().append(resourcePaths[1]).append(k).toString()));
    }
  }
  break;
case 0: 
  for (int k : new int[] { 0, 1 }) {
    game.images[k] = createImage(resolvePath(new StringBuffer().append(resourcePaths[1]).append(k).toString()));
  }
  break;
case 55: 
  for (int k : new int[] { 0, 1, 2, 3, 4, 6 }) {
    game.images[k] = createImage(resolvePath(new StringBuffer().append(resourcePaths[1]).append(k).toString()));
  }
  break;
default: 
  for (int k = 0; k < defaultIds.length; k++) {
    if (game.images[defaultIds[k]] == null) {
      game.images[defaultIds[k]] = createImage(resolvePath(new StringBuffer().append(resourcePaths[1]).append(defaultIds[k]).toString()));
    }
  }
}
}

/**
 * Act image ids loaded for scenes without their own case. The same six ids are used for scenes 1
 * and 55.
 */
private static final byte[] defaultIds = { 0, 1, 2, 3, 4, 6 };

/**
 * Recoloured copies of act image 1. They are rebuilt on every scene load by loadActorImages.
 */
static Image colorImage;
static Image colorImageB;

public ResourceLoader()
{
// game and instance are static, so building a ResourceLoader redirects every static method and the
// next startLoading call to this object.
game = Game.getInstance();
instance = this;
}

static void startLoading(int loadMode)
{
// loadMode is static and set just before the thread starts, so a second call before run() reads it
// can change which path the first thread takes.
ResourceLoader.loadMode = loadMode;
// Each call starts a new thread on the same instance. Overlapping loads would share buffer and
// offset.
new Thread(instance).start();
}

private static Game game;

/**
 * The single MIDI player, created in loadImages for screen 2 and used by playMusic and stopMusic.
 */
private static Player player;

private static ResourceLoader instance;

/**
 * Tile ids chosen by Player2.weaponType in loadGameImage. Only indexes 0 to 2 exist.
 */
private byte[] separators = { 58, 44, 45 };


}
