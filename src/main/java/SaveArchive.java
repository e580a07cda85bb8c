/*
 * Persists save slots through RecordManager by giving each slot a block of record IDs at
 * archiveID*12 plus a fixed offset: 0 hero stats and equipment, 1 map entity states, 3 area flags,
 * 4 a raw cache blob, 5 position, 6 level score and times, 7 a used flag. Each save method
 * serialises static GameState or GameData fields with DataOutputStream, and the matching load
 * reads them back in the same order or restores defaults when the record reads back null. Stream
 * errors are swallowed, so a failed load can leave fields partly updated.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SaveArchive {

private static SaveArchive Instance = null;

public static SaveArchive getInstance()

{
	if( Instance == null )
	{
		Instance = new SaveArchive();
	}
	
	return Instance;
}


private SaveArchive()
{
	// Runs once, on the first getInstance call; none of the static methods here call getInstance,
	// so this setup happens only if some caller asks for the instance.
	RecordManager.ensureStore( 36 );
}

// ------------------------------------------------------------------------

public static boolean hasSavedRecord() // 有没有存储过
{
	// Reads the fixed flag ID 10 directly rather than a slot-relative ID.
	return RecordManager.readFlag( 10 );
}

/**
 * Stores GameData.flags as the slot's area record at ID archiveID*12+3; e.g. slot 2 writes ID 27.
 */
public static void saveArea(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Save_Area()!" ).toString();
	
	// 区域标志信息
	RecordManager.writeRecord( ( archiveID * 12 + 3 ), GameData.flags );
}

public static byte[] loadArea(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Load_Area()!" ).toString();
	
	// 区域标志信息
	byte[] in;
	// When the slot has no area record, callers get a fresh all-zero array of mapCols*mapRows
	// bytes instead of null.
	if( ( in = RecordManager.readRecord( ( archiveID * 12 + 3 ) ) ) == null )
		return new byte[MiniMapScreen.mapCols * MiniMapScreen.mapRows];
	
	return in;
}

public static void clearArea(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Clear_Area()!" ).toString();
	
	// Same ID as saveArea and loadArea; loadArea returns its zeroed grid whenever this ID reads
	// back null.
	RecordManager.writeRecord( ( archiveID * 12 + 3 ), null );
}

// ---------------------------------------------------------

public static void saveProp(EntityData[] mapProps, int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Save_Prop()!" ).toString();
	
	try
	{
		// -----------------------------------------
		// 地图道具信息保存时，分别标志每个档的信息
		// 读取时在将其他档的信息加入之(如有)
		// ---------------------------------------
		
		ByteArrayOutputStream byte_ops = new ByteArrayOutputStream();
		// The prop record holds three bytes per entity in array order: looping as a boolean, then
		// state and progress as single bytes, so a 10-entity map writes 30 bytes.
		DataOutputStream data_ops = new DataOutputStream( byte_ops );
		
		for( int i = 0; i < mapProps.length; i++ )
		{
			data_ops.writeBoolean( mapProps[i].looping );
			data_ops.writeByte( mapProps[i].state );
			data_ops.writeByte( mapProps[i].progress );
		}
		
		RecordManager.writeRecord( ( archiveID * 12 + 1 ), byte_ops
				.toByteArray() );
		
		byte_ops.close();
		data_ops.close();
	}
	catch( Exception e )
	{
	}
}

/**
 * Builds entity states in two stages: first this slot's own record, or a reset when it has none,
 * then a merge of the prop records of the other slots 0 to 2.
 */
public static void loadProp(EntityData[] mapProps, int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Load_Prop()!" ).toString();
	
	// -----------------------------------
	// 地图道具信息读取时，向所有档(包括本身)索求使用过的信息并汇总之
	// -----------------------------------------------------------
	
	byte[] data;
	
	// 先读取自身的
	if( ( data = RecordManager.readRecord( ( archiveID * 12 + 1 ) ) ) == null )
	{
		// 重置
		for( int i = 0; i < mapProps.length; i++ )
		{
			// With no own record, looping starts equal to active, and state and progress start at
			// zero.
			mapProps[i].looping = mapProps[i].active ? true : false;
			mapProps[i].state = 0;
			mapProps[i].progress = 0;
		}
	}
	else
	{
		try
		{
			ByteArrayInputStream byte_ips = new ByteArrayInputStream( data );
			DataInputStream data_ips = new DataInputStream( byte_ips );
			
			for( int i = 0; i < mapProps.length; i++ )
			{
				mapProps[i].looping = data_ips.readBoolean();
				// An active entity keeps looping true whatever the saved flag says.
				mapProps[i].looping = mapProps[i].active ? true
						: mapProps[i].looping;
				
				mapProps[i].state = data_ips.readByte();
				mapProps[i].progress = data_ips.readByte();
			}
			
			byte_ips.close();
			data_ips.close();
		}
		catch( Exception e )
		{
		}
	}
	
	// 然后读取其他档同位置记录的内容
	byte[][] other = new byte[3][];

	// Reads the prop record of every slot 0 to 2, this one included; the next loop skips this slot
	// because its record was already applied above.
	for( int i = 0; i < 3; i++ )
	{
		other[i] = RecordManager.readRecord( ( i * 12 + 1 ) );
	}
	
	for( int j = 0; j < 3; j++ )
	{
		if( other[j] == null )
			continue;
		
		if( archiveID == j )
			continue;
		
		// A record shorter than mapProps.length*3 bytes makes a read throw EOFException; the catch
		// then keeps the entries already merged and moves to the next slot.
		try
		{
			ByteArrayInputStream byte_ips = new ByteArrayInputStream( other[j] );
			DataInputStream data_ips = new DataInputStream( byte_ips );
			
			for( int i = 0; i < mapProps.length; i++ )
			{
				// Only entities with frameVisible[0] set take data from other slots, but the
				// record is still walked in step with mapProps, so each entity consumes all 3 of
				// its bytes: skip(3) when not visible, skip(2) after a false flag.
				if( mapProps[i].frameVisible[0] )
				{
					boolean use = data_ips.readBoolean();
					
					if( use )
					{
						mapProps[i].looping = use;
						// State and progress only move up: own state 1 and another slot's 3 give
						// 3, while 4 and 3 keep 4. The first readByte is state and the second
						// progress, matching saveProp's order.
						mapProps[i].state = ( byte ) Math.max( data_ips
								.readByte(), mapProps[i].state );
						mapProps[i].progress = ( byte ) Math
								.max( data_ips.readByte(),
										mapProps[i].progress );
					}
					else
					{
						data_ips.skip( 2 );
					}
				}
				else
				{
					data_ips.skip( 3 );
				}
			}
			
			byte_ips.close();
			data_ips.close();
		}
		catch( Exception e )
		{
		}
	}
}

public static void clearProp(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Clear_Prop()!" ).toString();
	
	// Same ID as saveProp and loadProp; loadProp resets the entities when this ID reads back null.
	RecordManager.writeRecord( ( archiveID * 12 + 1 ), null );
}

// --------------------------------------------------------------

public static void saveRole(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Save_Role()!" ).toString();
	
	try
	{
		ByteArrayOutputStream byte_ops = new ByteArrayOutputStream();
		// The role record is 43 ints (172 bytes) followed by one short per equipment slot.
		// loadRole reads the same fields in the same order, so any field added, removed or moved
		// here must change there at the same position.
		DataOutputStream data_ops = new DataOutputStream( byte_ops );
		
		// 主角状态信息

		data_ops.writeInt( GameState.stageIndex );
		
		data_ops.writeInt( GameState.baseAttack );
		data_ops.writeInt( GameState.attackSum );
		data_ops.writeInt( GameState.attackPercent );
		data_ops.writeInt( GameState.defensePercent );
		data_ops.writeInt( GameState.attackTotal );
		data_ops.writeInt( GameState.defenseTotal );
		data_ops.writeInt( GameState.baseHp );
		data_ops.writeInt( GameState.hpSum );
		data_ops.writeInt( GameState.hpPercent );
		data_ops.writeInt( GameState.hpTotal );
		data_ops.writeInt( GameState.baseCrit );
		data_ops.writeInt( GameState.critSum );
		data_ops.writeInt( GameState.critTotal );
		data_ops.writeInt( GameState.baseDodge );
		data_ops.writeInt( GameState.dodgeSum );
		data_ops.writeInt( GameState.dodgeTotal );
		data_ops.writeInt( GameState.baseSpeed );
		data_ops.writeInt( GameState.speedSum );
		data_ops.writeInt( GameState.speedTotal );
		data_ops.writeInt( GameState.baseLuck );
		data_ops.writeInt( GameState.luckSum );
		data_ops.writeInt( GameState.luckTotal );
		data_ops.writeInt( GameState.baseEvade );
		data_ops.writeInt( GameState.evadeSum );
		data_ops.writeInt( GameState.evadeTotal );
		data_ops.writeInt( GameState.baseMagic );
		data_ops.writeInt( GameState.magicSum );
		data_ops.writeInt( GameState.magicTotal );
		data_ops.writeInt( GameState.magicCurrent );
		data_ops.writeInt( GameState.baseSpirit );
		data_ops.writeInt( GameState.spiritSum );
		data_ops.writeInt( GameState.spiritTotal );
		data_ops.writeInt( GameState.spiritCurrent );
		data_ops.writeInt( GameState.baseSkill );
		data_ops.writeInt( GameState.skillSum );
		data_ops.writeInt( GameState.skillTotal );
		
		data_ops.writeInt( GameState.stageEndExp );
		data_ops.writeInt( GameState.stageStartExp );
		data_ops.writeInt( GameState.stageRate );
		data_ops.writeInt( GameState.progress );
		data_ops.writeInt( GameState.gold );
		
		data_ops.writeInt( GameState.specialBonus );
		
		// 当前装备信息
		for( int i = 0; i < GameData.propCount; i++ )
		{
			// loadRole uses this short as an index into GameData.props, so the equipped entry's
			// xOrigin must equal its props index for the round trip to restore it; values above
			// 32767 would read back negative.
			data_ops.writeShort( GameState.equipSlots[i].xOrigin );
		}
		
		// Offset 0 of the slot block, so slot 1 writes ID 12.
		RecordManager.writeRecord( ( archiveID * 12 ), byte_ops.toByteArray() );
		
		byte_ops.close();
		data_ops.close();
	}
	catch( Exception e )
	{
	}
}

public static void loadRole(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Load_Role()!" ).toString();

	byte[] data;
	
	// A present record is parsed field by field; when it reads back null, the else branch builds a
	// starting hero from GameData.roles[0].
	if( ( data = RecordManager.readRecord( archiveID * 12 ) ) != null )
	{
		// If the record ends early, readInt throws and the catch leaves the fields read so far
		// overwritten and the rest at their previous values.
		try
		{
			ByteArrayInputStream byte_ips = new ByteArrayInputStream( data );
			
			DataInputStream data_ips = new DataInputStream( byte_ips );
			
			// 主角状态信息
			GameState.stageIndex = data_ips.readInt();
			
			GameState.baseAttack = data_ips.readInt();
			GameState.attackSum = data_ips.readInt();
			GameState.attackPercent = data_ips.readInt();
			GameState.defensePercent = data_ips.readInt();
			GameState.attackTotal = data_ips.readInt();
			GameState.defenseTotal = data_ips.readInt();
			GameState.baseHp = data_ips.readInt();
			GameState.hpSum = data_ips.readInt();
			GameState.hpPercent = data_ips.readInt();
			GameState.hpTotal = data_ips.readInt();
			GameState.baseCrit = data_ips.readInt();
			GameState.critSum = data_ips.readInt();
			GameState.critTotal = data_ips.readInt();
			GameState.baseDodge = data_ips.readInt();
			GameState.dodgeSum = data_ips.readInt();
			GameState.dodgeTotal = data_ips.readInt();
			GameState.baseSpeed = data_ips.readInt();
			GameState.speedSum = data_ips.readInt();
			GameState.speedTotal = data_ips.readInt();
			GameState.baseLuck = data_ips.readInt();
			GameState.luckSum = data_ips.readInt();
			GameState.luckTotal = data_ips.readInt();
			GameState.baseEvade = data_ips.readInt();
			GameState.evadeSum = data_ips.readInt();
			GameState.evadeTotal = data_ips.readInt();
			GameState.baseMagic = data_ips.readInt();
			GameState.magicSum = data_ips.readInt();
			GameState.magicTotal = data_ips.readInt();
			GameState.magicCurrent = data_ips.readInt();
			GameState.baseSpirit = data_ips.readInt();
			GameState.spiritSum = data_ips.readInt();
			GameState.spiritTotal = data_ips.readInt();
			GameState.spiritCurrent = data_ips.readInt();
			GameState.baseSkill = data_ips.readInt();
			GameState.skillSum = data_ips.readInt();
			GameState.skillTotal = data_ips.readInt();
			
			GameState.stageEndExp = data_ips.readInt();
			GameState.stageStartExp = data_ips.readInt();
			GameState.stageRate = data_ips.readInt();
			GameState.progress = data_ips.readInt();

			GameState.gold = data_ips.readInt();

			GameState.specialBonus = data_ips.readInt();
						
			// 当前装备信息
			
			for( int i = 0; i < GameData.propCount; i++ )
			{
				int pkSlot = data_ips.readShort();
				// A stored 4, for example, puts GameData.props[4] into slot i.
				GameState.equipSlots[i] = GameData.props[pkSlot];
			}
			
			byte_ips.close();
			data_ips.close();
		}
		catch( Exception e )
		{
		}
	}
	else
	{
		// 恢复默认值
		GameState.stageIndex = 0;
				
		GameState.baseAttack = 0;
		// Defaults: sums start from roles[0]'s stage values, percentages at 100 and totals equal
		// to their sums, so a stageHp of 50 gives hpSum and hpTotal 50.
		GameState.attackSum = GameData.roles[0].stageAttack;
		GameState.attackPercent = 100;
		GameState.defensePercent = 100;
		GameState.attackTotal = GameState.attackSum;
		GameState.defenseTotal = GameState.attackSum;
		GameState.baseHp = 0;
		GameState.hpSum = GameData.roles[0].stageHp;
		GameState.hpPercent = 100;
		GameState.hpTotal = GameState.hpSum;
		GameState.baseCrit = 0;
		GameState.critSum = 0;
		GameState.critTotal = 0;
		GameState.baseDodge = 0;
		GameState.dodgeSum = 0;
		GameState.dodgeTotal = 0;
		GameState.baseSpeed = 0;
		GameState.speedSum = 0;
		GameState.speedTotal = 0;
		GameState.baseLuck = 0;
		GameState.luckSum = 0;
		GameState.luckTotal = 0;
		GameState.baseEvade = 0;
		GameState.evadeSum = 0;
		GameState.evadeTotal = 0;
		GameState.baseMagic = 0;
		GameState.magicSum = GameData.roles[0].stageMagic;
		GameState.magicTotal = GameState.magicSum;
		// Current magic and spirit begin equal to their totals.
		GameState.magicCurrent = GameState.magicSum;
		GameState.baseSpirit = 0;
		GameState.spiritSum = GameData.roles[0].stageSpirit;
		GameState.spiritTotal = GameState.spiritSum;
		GameState.spiritCurrent = GameState.spiritSum;
		GameState.baseSkill = 0;
		GameState.skillSum = 0;
		GameState.skillTotal = 0;
		
		GameState.stageEndExp = GameData.roles[0].stageExp;
		GameState.stageStartExp = 0;
		GameState.stageRate = GameData.roles[0].stageRate;
		// progress starts equal to stageStartExp, which was just set to 0.
		GameState.progress = GameState.stageStartExp;
		
		GameState.gold = 0;
		
		GameState.specialBonus = 0;
		
		for( int i = 0; i < GameData.propCount; i++ )
		{
			// Slot i's default item is GameData.props[propOffsets[i]], which setEquipSlot places
			// after the slot is nulled.
			int technol = GameData.propOffsets[i];
			
			GameState.equipSlots[i] = null; // 必须清空
			GameState.setEquipSlot( GameData.props[technol], false );
		}
	}
}

public static void clearRole(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Clear_Role()!" ).toString();

	// Offset 0 of the slot block; loadRole falls back to the roles[0] defaults whenever this ID
	// reads back null.
	RecordManager.writeRecord( archiveID * 12, null );
}

// ------------------------------------------------------------------------

public static void saveOnceActor(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Save_OnceActor()!" ).toString();

	// Stores whatever GameData.cache.getBytes() returns; loadOnceActor hands those bytes back
	// unparsed.
	RecordManager.writeRecord( ( archiveID * 12 + 4 ), GameData.cache
			.getBytes() );
}

public static byte[] loadOnceActor(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Load_OnceActor()!" ).toString();
	
	byte[] in;
	// A missing record yields 127 zero bytes instead of null.
	if( ( in = RecordManager.readRecord( ( archiveID * 12 + 4 ) ) ) == null )
		return new byte[127];
	
	return in;
}

public static void clearOnceActor(int archiveID)

{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Clear_OnceActor()!" ).toString();
	
	// Same ID as saveOnceActor and loadOnceActor, offset 4 of the slot block.
	RecordManager.writeRecord( ( archiveID * 12 + 4 ), null );
}

// ------------------------------------------------------------

public static void saveLv(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Save_Lv()!" ).toString();
	
	try
	{
		ByteArrayOutputStream byte_ops = new ByteArrayOutputStream();
		DataOutputStream data_ops = new DataOutputStream( byte_ops );
		
		// Saving copies the current stageIndex into GameData.score before writing, so score
		// changes even if the record write then fails.
		GameData.score = GameState.stageIndex;
		// Layout: int score, long lastTime, long elapsed, int flagCount, 24 bytes in all; loadLv
		// reads in the same order.
		data_ops.writeInt( GameData.score );
		
		data_ops.writeLong( GameData.lastTime );
		data_ops.writeLong( GameData.elapsed );
		data_ops.writeInt( GameData.flagCount );
		
		RecordManager.writeRecord( ( archiveID * 12 + 6 ), byte_ops
				.toByteArray() );
		
		byte_ops.close();
		data_ops.close();
	}
	catch( Exception e )
	{
	}
}

public static void loadLv(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Load_Lv()!" ).toString();
	
	byte[] data;
	
	// 关卡分数
	if( ( data = RecordManager.readRecord( ( archiveID * 12 + 6 ) ) ) == null )
	{
		// With no level record, all four fields reset to zero and parsing is skipped.
		GameData.score = 0;
		GameData.lastTime = 0;
		GameData.elapsed = 0;
		GameData.flagCount = 0;
		
		return;
	}
	
	try
	{
		ByteArrayInputStream byte_ips = new ByteArrayInputStream( data );
		DataInputStream data_ips = new DataInputStream( byte_ips );
		
		GameData.score = data_ips.readInt();
		
		GameData.lastTime = data_ips.readLong();
		GameData.elapsed = data_ips.readLong();
		GameData.flagCount = data_ips.readInt();
		
		byte_ips.close();
		data_ips.close();
	}
	catch( Exception e )
	{
	}
}

public static void clearLv(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Clear_Lv()!" ).toString();
	
	// Offset 6 of the slot block; loadLv zeroes its fields whenever this ID reads back null.
	RecordManager.writeRecord( ( archiveID * 12 + 6 ), null );
}

// -------------------------------------------------------

public static void saveUse(int archiveID, boolean use)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Save_Use()!" ).toString();
	
	// Kept as a RecordManager flag at offset 7 rather than a byte record; loadUse reads the same
	// ID.
	RecordManager.writeFlag( ( archiveID * 12 + 7 ), use );
}

public static boolean loadUse(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Load_Use()!" ).toString();
	
	return RecordManager.readFlag( ( archiveID * 12 + 7 ) );
}

// ------------------------------------------------------------

public static void savePosition(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Save_Position()!" ).toString();
	try
	{
		ByteArrayOutputStream byte_ops = new ByteArrayOutputStream();
		// Four ints in the order hitCount, tickCount, curLevel, selectedIndex; loadPosition reads
		// them back in that order.
		DataOutputStream data_ops = new DataOutputStream( byte_ops );
		
		// level播放单位
		data_ops.writeInt( GameData.hitCount );
		
		// 所在地图单元
		data_ops.writeInt( GameData.tickCount );
		
		// 关卡
		data_ops.writeInt( GameData.curLevel );
		
		// 活动选项、处于那一个选项 部位
		data_ops.writeInt( GameData.selectedIndex );
		
		RecordManager.writeRecord( ( archiveID * 12 + 5 ), byte_ops
				.toByteArray() );
		
		byte_ops.close();
		data_ops.close();
	}
	catch( Exception e )
	{
	}
}

public static void loadPosition(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Load_Position()!" ).toString();
	
	byte[] data;
	if( ( data = RecordManager.readRecord( ( archiveID * 12 + 5 ) ) ) == null )
	{
		// With no saved position these fixed start values apply, and activeSlot becomes 6.
		GameData.hitCount = 2;
		GameData.tickCount = 176;
		
		GameData.curLevel = 0;
		GameData.selectedIndex = 11;
		GameData.activeSlot = 6;
		
		return;
	}
	
	try
	{
		ByteArrayInputStream byte_ips = new ByteArrayInputStream( data );
		DataInputStream data_ips = new DataInputStream( byte_ips );
		
		GameData.hitCount = data_ips.readInt();
		GameData.tickCount = data_ips.readInt();
		
		GameData.curLevel = data_ips.readInt();
		GameData.selectedIndex = data_ips.readInt();
		// activeSlot is not stored in the record; a fully parsed position sets it to 5, unlike the
		// 6 used when nothing is saved.
		GameData.activeSlot = 5;
		
		byte_ips.close();
		data_ips.close();
	}
	catch( Exception e )
	{
	}
}

public static void clearPosition(int archiveID)
{
	new StringBuffer().append( "[error]:存档ID越界, archiveID = "
							+ archiveID
							+ ", in CRecords.Record_Clear_Position()!" ).toString();
	
	// Offset 5 of the slot block; loadPosition applies its start values whenever this ID reads
	// back null.
	RecordManager.writeRecord( ( archiveID * 12 + 5 ), null );
}
}
