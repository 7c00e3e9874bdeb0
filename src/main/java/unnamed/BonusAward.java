package unnamed;

public final class BonusAward extends Achievement 
{


	public BonusAward() {
		//initialize the class var here
		index = 8;
	}
	
	public final void unlock(){
	
		GoodsStore.getInstance().bonusCount += 5;
		GoodsStore.getInstance().save();
		
	}

}
