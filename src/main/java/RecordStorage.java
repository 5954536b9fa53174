/*
 * Wraps one named RMS store, opening it (creating it if needed) and closing it on every call, so
 * no handle is held between calls. read returns null for an id not yet issued or on any error.
 * write pads with empty records until the id exists, then adds or replaces it.
 */
import javax.microedition.rms.RecordStore;

/**
 * 记录存储：1 配置，2 存档摘要，3..5 完整存档。
 */
public class RecordStorage{
	private String name;
	
	public RecordStorage(String name){
		this.name=name;
	}
	public byte[] read(int id){
		try{
			RecordStore rs=RecordStore.openRecordStore(name,true);
			try{
				if(id<rs.getNextRecordID())
					return rs.getRecord(id);
			}finally{
				rs.closeRecordStore();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return null;
	}
	//不存在的记录先补齐到 id
	public void write(int id,byte[] data){
		try{
			RecordStore rs=RecordStore.openRecordStore(name,true);
			try{
				// Example: with the next id at 1, write(3,...) adds empty records 1 and 2, then
				// adds the data as record 3.
				while(rs.getNextRecordID()<id)
					rs.addRecord(null,0,0);
				if(rs.getNextRecordID()==id)
					rs.addRecord(data,0,data.length);
				else
					rs.setRecord(id,data,0,data.length);
			}finally{
				rs.closeRecordStore();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
