/*
 * Runs a scrolling pop-up menu: SetProfile picks one of two item rows and the highlighted entry,
 * HandleKeyEvent moves the highlight with wrap-around or returns the chosen item constant, and
 * Draw shows the previous, current and next entries through an off-screen image. Init must run
 * first, since it creates the fonts and that image. Item names and flags live in static arrays
 * shared by all instances, and GetAction flips the Sound and Vibration flags in place.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameMenu
{
	public static final byte kMenu_Flag_Normal				= 0;
	public static final byte kMenu_Flag_Disabled			= 1;
	public static final byte kMenu_Flag_Yes					= 2;
	public static final byte kMenu_Flag_No					= 4;

	public static final byte kMenu_Profile_Main				= 0;
	public static final byte kMenu_Profile_InGame			= 1;

	public static final byte kMenu_Item_Continue			= 0;
	public static final byte kMenu_Item_Sound				= 1;
	public static final byte kMenu_Item_Vibration			= 2;
	public static final byte kMenu_Item_Help				= 3;
	public static final byte kMenu_Item_About				= 4;
	public static final byte kMenu_Item_Exit				= 5;
	public static final byte kMenu_Item_NewGame				= 6;
	public static final byte kMenu_Item_MainMenu			= 7;
	public static final byte kMenu_Item_Restart				= 8;

	public static final String[] kProfile_Names= {"Main Menu","Game Paused"};

	public static final String[] kItem_Names= {"Continue Game          ","Sound                  ",
		"Vibration              ","Help                   ","About                  ",
		"Exit                   ","New Game               ","Main Menu              ","Restart                "};

	/**
	 * Flags per item constant, indexed like kItem_Names; Yes/No marks a toggle shown as On or Off,
	 * and Disabled draws a mask and blocks selection.
	 */
	public static final byte[] kItem_Flags= {kMenu_Flag_Normal,kMenu_Flag_Yes,kMenu_Flag_Yes,kMenu_Flag_Normal,
		kMenu_Flag_Normal,kMenu_Flag_Normal,kMenu_Flag_Normal,kMenu_Flag_Normal,kMenu_Flag_Normal};

	Image insImage_Menu=null;
	Graphics insGraphics_Menu=null;
	Font insFont_Plain=null;
	Font insFont_Bold=null;
	Image insSprite_ItemMask=null;
	/**
	 * Count the masked and toggle entries drawn since Draw last reset them.
	 */
	byte CurrentSprite_Mask;
	byte CurrentSprite_YesNo;

	byte Current_Profile;
	byte Current_Item;

	/**
	 * Row 0 is the main menu and row 1 the pause menu; entries are item constants, and
	 * Current_Item indexes a row.
	 */
	byte[][] kProfiles = {{kMenu_Item_NewGame,kMenu_Item_Help,kMenu_Item_About,kMenu_Item_Sound,kMenu_Item_Exit},
		{kMenu_Item_Continue,kMenu_Item_Restart,kMenu_Item_Sound,kMenu_Item_Exit,kMenu_Item_MainMenu}};

	//=========================================================================================
	public void Init()
	{
		insFont_Plain=Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);
		insFont_Bold= Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_BOLD, Font.SIZE_SMALL);
		
		insImage_Menu=Image.createImage(86,13+13*2);
		insGraphics_Menu=insImage_Menu.getGraphics();
		
		try
		{
			// If loading fails, the exception is swallowed and the mask stays null.
			insSprite_ItemMask=Image.createImage("/menumask.png");
		}
		catch (Exception e){}
		
		// -1 means no menu is active, so HandleKeyEvent ignores keys until SetProfile.
		Current_Profile=Current_Item=-1;
		CurrentSprite_Mask=CurrentSprite_YesNo=2;
	}

	//=========================================================================================
	public void SetProfile(byte idx, byte current_action)
	{
		if (idx<0||idx>=kProfiles.length)
		{
			Current_Profile=-1;
			return;
		}

		Current_Profile=idx;

		// current_action is not checked; it must be a valid index into the chosen row, since
		// DrawItem and GetAction index with it.
		Current_Item=current_action;
	}

	//==========================================
	public void DrawItem(byte pos)
	{
		// pos is -1, 0 or 1 and wraps around the row, e.g. Current_Item 0 with pos -1 in a
		// five-item row gives 4.
		byte item= (byte)(Current_Item+pos);
		if (item<0)
		{
			item+=kProfiles[Current_Profile].length;
		}
		else if (item>=kProfiles[Current_Profile].length)
		{
			item-=kProfiles[Current_Profile].length;
		}

		// Rows are 13 pixels apart: pos -1, 0 and 1 draw at y 2, 15 and 28.
		insGraphics_Menu.drawString(kItem_Names[kProfiles[Current_Profile][item]],4,15+13*pos,Graphics.LEFT | Graphics.TOP);

		byte flag=kItem_Flags[kProfiles[Current_Profile][item]];
		if ((flag&kMenu_Flag_Disabled)>0)
		{
			insGraphics_Menu.drawImage(insSprite_ItemMask,0,13+13*pos,Graphics.LEFT | Graphics.TOP);
			
			CurrentSprite_Mask++;
		}

		if ((flag&(kMenu_Flag_Yes|kMenu_Flag_No))>0)
		{
			if ((flag&kMenu_Flag_Yes)>0)
			{
				insGraphics_Menu.drawString("On",84,15+13*pos,Graphics.RIGHT | Graphics.TOP);
			}
			else
			{
				insGraphics_Menu.drawString("Off",84,15+13*pos,Graphics.RIGHT | Graphics.TOP);
			}
			
			CurrentSprite_YesNo++;
		}
	}

	//===================================================
	public void Draw(Graphics g)
	{
		g.setFont(insFont_Bold);
		g.setColor(0xFFFFFF);
		g.fillRect(3,4,88,53);
		g.setColor(0);
		g.drawRect(2,3,89,54);
		g.drawRect(2,3,90,55);

		g.drawString(kProfile_Names[Current_Profile],48,6,Graphics.TOP | Graphics.HCENTER);

		g.drawLine(3,17,90,17);

		//Draws items into the off-screen image
		insGraphics_Menu.setColor(0xFFFFFF);
		insGraphics_Menu.fillRect(0,0,96,64);

		CurrentSprite_Mask=CurrentSprite_YesNo=0;

		insGraphics_Menu.setColor(0);
		// Black highlight bar behind the current entry; that entry is drawn last, in bold white,
		// so it shows on the bar.
		insGraphics_Menu.fillRect(2,13,84,13);

		insGraphics_Menu.setFont(insFont_Plain);
		DrawItem((byte)-1);
		DrawItem((byte)1);

		insGraphics_Menu.setFont(insFont_Bold);
		insGraphics_Menu.setColor(0xFFFFFF);
		DrawItem((byte)0);
		
		g.drawImage(insImage_Menu,3,18,Graphics.LEFT | Graphics.TOP);
	}

	//===================================================
	public byte GetAction()
	{
		byte action= kProfiles[Current_Profile][Current_Item];

		if ((kItem_Flags[action]&kMenu_Flag_Disabled)>0)
		{
			return -1;
		}

		switch (action)
		{
		case kMenu_Item_Sound:
			// Yes (2) and No (4) sum to 6, so subtracting toggles: 2 becomes 4 and 4 becomes 2.
			kItem_Flags[kMenu_Item_Sound]= (byte)((kMenu_Flag_Yes|kMenu_Flag_No)-kItem_Flags[kMenu_Item_Sound]);
			break;
		case kMenu_Item_Vibration:
			kItem_Flags[kMenu_Item_Vibration]= (byte)((kMenu_Flag_Yes|kMenu_Flag_No)-kItem_Flags[kMenu_Item_Vibration]);
			break;
		}

		// Returns the item constant, e.g. 5 for Exit, for the caller to act on.
		return action;
	}

	//=========================================================================================
	protected byte HandleKeyEvent(int actionKey)
	{
		if (Current_Profile<0)
		{
			return -1;
		}

		// raw key codes: -1/-2 up/down, -5 select, -7 soft key
		switch(actionKey)
		{
		// Down and 8 go to the next entry, wrapping from last to first; up and 2 wrap the other
		// way.
		case -2:
		case Canvas.KEY_NUM8:
			Current_Item++;
			if (Current_Item>=kProfiles[Current_Profile].length)
			{
				Current_Item=0;
			}
			break;
		case -1:
		case Canvas.KEY_NUM2:
			Current_Item--;
			if (Current_Item<0)
			{
				Current_Item=(byte)(kProfiles[Current_Profile].length-1);
			}
			break;
		case -7:
		case -5:
			return GetAction();
		default:
			break;
		} 

		// Navigation and unknown keys return -1, meaning no action was chosen.
		return -1;
	}
}
