package data;

import ext.util.StringArrayStream;

import form.SubForm;

import game.DelayEvent;

import java.io.InputStream;
import java.io.OutputStream;

import ralrarex.android.form.FormBase;
import ralrarex.android.util.Log;
import ralrarex.android.util.StreamUtil;

import main.AppData;

/**
 * Scripted event that fires at most count times, once all its conditions hold. playCount is the
 * only saved state.
 */
public class AvatarEventData extends BaseData
{
  public int playCount;
  public int count;
  public int[][] exitConditions;
  public int[][] scripts;
 

  @Override
  public final void reset()
  {
    playCount = 0;
  }

  @Override
  public final void load(StringArrayStream input)
  {
    dataId = input.readInt();
    count = input.readInt();
    exitConditions = input.readIntArray2D();
    scripts = input.readIntArray2D();
    input.endRecord();
  }

  @Override
  public final void readExtra(InputStream input)
  {
    playCount = StreamUtil.readInt(input);
  }

  @Override
  public final void writeExtra(OutputStream output)
  {
    StreamUtil.writeInt(output, playCount);
  }

  /**
   * playCount rises before queueing. The event goes to index 0 of auxList, ahead of queued
   * entries.
   */
  public final boolean tryTrigger(boolean condition)
  {
	  boolean flag = false;
    if (condition && playCount < count && checkConditions())
    {
    	playCount++;
      DelayEvent event = new DelayEvent(dataId);
      app.player.miscList.insert(event, 0);
      flag = true;
    }
    return flag;
  }

  /**
   * Each row is a kind followed by two values, and all rows must pass. Null or empty conditions
   * return false, so such an event never triggers. An unknown kind keeps the previous row's
   * result, which is false for the first row.
   */
  public final boolean checkConditions()
  {
	boolean flag = false;
    if (exitConditions != null && exitConditions.length > 0)
    {
    	boolean flag1 = false;
      for (int i = 0; i < exitConditions.length; i++)
      {
          int[] currentArray = exitConditions[i];
          int data = currentArray[0];
          switch (data) {
          case 0:    
        	  // Integer division, so 90500 becomes 90.
        	  flag1 = AppData.compare(currentArray[1], currentArray[2], (long)(app.player.getPlayTime() / 1000));
        	  break;
          case 1:    
        	  flag1 = AppData.compare(currentArray[1], currentArray[2], app.player.avatar.getStat(0));
        	  break;
          case 2:    
        	  flag1 = AppData.compare(currentArray[1], currentArray[2], app.player.getLevel());
        	  break;
          case 3:    
        	  flag1 = AppData.compare(currentArray[1], currentArray[2], app.player.avatar.totalStats());
        	  break;
          case 4:    
        	  flag1 = AppData.compare(currentArray[1], currentArray[2], app.player.avatar.getStat(1));
        	  break;
          case 5:    
        	  flag1 = AppData.compare(currentArray[1], currentArray[2], app.player.avatar.getStat(2));
        	  break;
          case 6:    
        	  flag1 = AppData.compare(currentArray[1], currentArray[2], app.player.avatar.getStat(3));
        	  break;
          case 7:
    		  int tempIndex = currentArray[1];  
              flag1 = DataManager.getInstance().avatarEvents[tempIndex].playCount > 0;
    		  break;
          case 8:
              int tempIndex1 = currentArray[1];  
              ScheduleData scheduleData = DataManager.getInstance().schedules[tempIndex1];
              // Unlike the other kinds, the row's third value goes first and the second argument
              // is fixed at 1.
              flag1 = AppData.compare(currentArray[2], 1, scheduleData.played); 
        	  break;
          case 9:
              flag1 = AppData.compare(currentArray[1], currentArray[2], app.player.tickCount);
        	  break;
          }

        if (!flag1)
          return flag;
      }
      flag = true;
    }
	return flag;
  }

  /**
   * event.kind is the resume point. Each step advances it before returning, so the next call
   * continues at the following step. mark lowers the wait counter, clamped at 0. Steps run only
   * while flag is not 1 and the counter is 0.
   */
  public static FormBase[] execute(DelayEvent event, boolean mark)
  {
	FormBase[] form = null;
    if (mark)
    {
        event.slot -= 1;
    }
    if (event.slot < 0)
    {
        event.slot = 0;
    }
    if (event.flag != 1 && event.slot <= 0)
    {
      String text = event.creature_name;
      int[][] scripts = DataManager.getInstance().avatarEvents[event.count].scripts;
      int i = -1;
      int step = -1;
      try
      {
        // Unknown step types fall through to the next step. Running off the end sets flag to 1, so
        // the script never runs again.
        while (event.code < scripts.length)
        {
        	int[] currentArray = scripts[event.code];
            i = currentArray[0];
            step = event.code;
            event.code += 1;
            if (i == 0)
              return new FormBase[] { SubForm.createTalk(currentArray[1], text) };
            if (i == 1)
            {
                // Step type 1 sets a wait count and returns null. Later calls with mark count it
                // down.
                event.slot = currentArray[1];
                return form;
            }
            if (i == 2)
            {
              switch (currentArray[1])
              {
              case 0:
                return new FormBase[] { SubForm.createWithStaff(0, null, 0) };
              case 1:
                return new FormBase[] { SubForm.choiceForm(40, 1) };
              case 2:
                return new FormBase[] { SubForm.choiceForm(42, 2) };
              case 3:
                return new FormBase[] { SubForm.choiceForm(41, 3) };
              case 4:
                return new FormBase[] { SubForm.create(44) };
              case 5:
                return new FormBase[] { SubForm.create(43) };
              }
              // An unknown choice code reaches the catch below and is rethrown.
              throw new Exception("[AvatarEventData#exeEvent] 谜之提问");
            }
            if (i == 3) {
              return new FormBase[] { SubForm.messageForm(new String[] { DataManager.getInstance().histories[currentArray[1]].title }, ""), SubForm.historyForm(currentArray[1], -1) };
            }
            if (i == 4) {
              // Packs two bytes: bits 8 to 15 are the history index and bits 0 to 7 the second
              // value. For example, 0x0302 gives 3 and 2.
              int k = currentArray[1] >> 8 & 0xff;
            int l = currentArray[1] & 0xff;

              return new FormBase[] { SubForm.messageForm(new String[] { DataManager.getInstance().histories[k].title }, ""), SubForm.historyForm(k, l) };
            }
        }
      }
      catch (Exception e)
      {
        String error = "err scr = " + i + ", line = " + step;
        Log.debug();
        // Index errors from bad script data are rethrown unchanged too. event.kind already points
        // past the failing step.
        throw sneakyThrow(e);
      }
      event.flag = 1;
    }
	return form;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    // The cast is erased and T is inferred as unchecked, so the original exception escapes as is.
    // This method never returns.
    throw (T) thrown;
  }
}
