package cn.gundam.sdk.shell.open;

/**
 * Stand-in for the game SDK's game parameters.
 */
public class ParamInfo {
    private int gameId;
    private UCOrientation orientation;

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    /**
     * Orientation is stored but never read in this stub.
     */
    public void setOrientation(UCOrientation orientation) {
        this.orientation = orientation;
    }
}
