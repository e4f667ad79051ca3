/*
 * Keeps int scores in the device record store GAMESCORE, one record per score holding the four
 * bytes from DataOutputStream.writeInt. The constructor opens or creates the store, Init seeds
 * zeros, and ReadScore and UpdatScore address a score by zero-based index mapped to record ID
 * index+1. Exceptions are caught, so a failed read returns 0 and a failed write changes nothing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class rms //管理數據
{
	private RecordStore  store=null;
	private String  storeName="GAMESCORE";

	public rms()
	{
		this.OpenRms();
	}
	
	public void OpenRms()
	{
		try
		{			
			// The true argument creates the store when missing; on failure store stays null.
			store=RecordStore.openRecordStore(storeName, true); //打開RMS書庫
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void Init(int size)
	{
		int[] score=new int[size]; //動態佔用記憶體
		for(int i=0;i<score.length;i++)
		    score[i]=0;
		this.InitScore(score);
	}
	
	public void InitScore(int[] score)
	{
		try
		{
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			//建立DataOutputStream對象
			DataOutputStream dos = new DataOutputStream(bStream);
			for(int i=0;i<score.length;i++) //循環處理
			{
				dos.writeInt(score[i]);
				dos.flush();
            	//將資料轉換為byte資料
				byte[] dataByte=bStream.toByteArray();
				// Each call appends, so seeding a filled store adds records after the existing
				// ones rather than resetting them.
				store.addRecord(dataByte,0,dataByte.length); //新增資料
				// Clearing the buffer keeps the next record to the next int only, not every int
				// written so far.
				bStream.reset(); //對流重新初始化
			}		
			bStream.close();
			dos.close();
		}
		catch(Exception e)
		{
				
		}
	}
	
	public int ReadScore(int recId)
	{
		int result=0;
		try
		{
		   //創建byte數組來儲存
		   byte[] raw=new byte[50]; //緩衝區大於一筆分數所需
		   //將其與ByteArrayInputStream連接
		   ByteArrayInputStream bStream = new ByteArrayInputStream(raw);
		   //建立DataInputStream對象
		   DataInputStream dis = new DataInputStream(bStream);
		   //recId 由 0 開始，但記錄ID由1開始
		   store.getRecord(recId+1, raw, 0);
		   //getRecord方法的功能是把記錄存到byte中，供進一步的處理
		   result=dis.readInt();
		   bStream.reset();
		   bStream.close();
		   dis.close();
		}
		catch(Exception e)
		{
			
		}
		// Stays 0 when the record is missing or unreadable.
		return result;
	}
	
	public void UpdatScore(int score,int recId)
	{
		try
		{
			ByteArrayOutputStream bStream = new ByteArrayOutputStream();
			//建立OutputStream對象 
			DataOutputStream dos = new DataOutputStream(bStream);
			dos.writeInt(score);
			dos.flush();
			byte[] dataByte=bStream.toByteArray();
			
		   //更新資料
		   store.setRecord(recId+1, dataByte, 0,dataByte.length);
		   bStream.reset();//重新初始化
		   bStream.close();
		   dos.close();
		}
		catch(Exception e)
		{
				
		}
	}
		
	//刪除資料庫
	public void delete() throws RecordStoreException
	{
		//刪除第一筆資料
		store.deleteRecord(1);
		//刪除整個資料庫
		store.closeRecordStore();
	    // Comes after closeRecordStore because a store must be closed before it can be deleted.
	    RecordStore.deleteRecordStore(storeName);
	}
}
