/*
 * Tests once per checkTask call whether the active task's goal has been met, and if so switches
 * the game state, to 15 for most task types. taskType selects the test, and the progress values it
 * reads are static fields shared by every instance, except stepCount, which belongs to each
 * instance. Tasks driven by the taskDone flag clear it after switching, so one raise of the flag
 * causes one transition. Nothing is checked while Game.isRunning() is false.
 */
package act_02;

// checks whether the current task is finished
public final class TaskChecker {
	/**
	 * Values outside 1-12, including the initial 0, fall to the default case and check nothing.
	 */
	static int taskType= 0/** task type */;
	static int taskCounter = 0;
	static byte taskPhase = 0;
	static boolean taskDone= false;
	static int taskTimer;
	static int taskTarget;
	static int taskLimit;
	static int killCount = 0, hitCount = 0;
	static int lives = 10;
	static int taskScore = 0;
	static int current, destroyedCount, prizeCount, unusedG;
	static byte[] taskFlags = {1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1}, 
	levelIds = {0, 1, 3, 4, 5, 7, 9, 10, 13, 15, 16, 17};
	int stepCount = 0;
	private Game game;

	public TaskChecker(Game instance) {
		game= instance;
	}

	// check mission
	final void checkTask(){
		if(!Game.isRunning())
		{
			return;
		}
		switch(taskType)
		{
		default:
			break;

		case 1:
			// stepCount is not reset here, so every later call keeps requesting state 15 while it
			// stays at 4 or more.
			if(stepCount >= 4)
			{
				System.out.println("  task finish...............");
				game.setState((byte)15);
			}
			break;

		case 2:
			// The player must be past x 366 with y in (172, 208]; y 208 passes and y 172 does not.
			if(game.player.posX > 366 && game.player.posY <= 208 && game.player.posY > 172)
			{
				game.levelComplete = false;
				game.setState((byte)15);
			}
			break;

		case 3:
			// reset the first enemy when it is dead or inactive
			if(game.enemies[0].isDead() || !game.enemies[0].active)
			{
				// posX is set to 0 here, so the 3100 test below cannot pass in the same call that
				// resets the enemy.
				game.enemies[0].posX = 0;
				game.enemies[0].posY = 288;
				game.enemies[0].inPlay = true;
				game.enemies[0].setState((byte)1);
				game.enemies[0].active = true;
				game.enemies[0].setStage(game.enemies[0].defaultStage);
				game.setState((byte)2);
			}
			if(game.enemies[0].posX >= 3100)
			{
				game.setState((byte)15);
			}
			break;

		case 4:
			if(killCount >= 3)
			{
				game.setState((byte)15);
			}
			break;

		case 5:
			// Clearing the flag after the state change keeps the next call from switching again.
			if(taskDone)
			{
				game.setState((byte)15);
				taskDone = false;
			}
			break;

		case 6:
			if(taskDone)
			{
				game.setState((byte)15);
				taskDone = false;
			}
			break;

		case 7:
			if(hitCount >= 3)
			{
				game.setState((byte)15);
				taskDone = false;
			}
			break;

		case 8:
			if(taskDone)
			{
				game.setState((byte)15);
				taskDone = false;
			}
			break;

		case 9:
			if(taskDone)
			{
				game.setState((byte)15);
				taskDone = false;
			}
			break;

		case 10:
			// lives starts at 10, so this fires only after ten decrements or a direct reset to 0
			// or below.
			if(lives <= 0)
			{
				game.setState((byte)15);
			}
			break;

		case 11:
			if(taskDone)
			{
				game.setState((byte)15);
				taskDone = false;
			}
			break;

		case 12:
			if(taskDone)
			{
				// Unlike the other flag tasks, this one switches to state 1 rather than 15.
				game.setState((byte)1);
				taskDone = false;
			}
			break;
		}
	}
}
