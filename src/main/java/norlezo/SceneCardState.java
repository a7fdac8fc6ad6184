/*
 * Integer state codes for scene cards: none, active and expired.
 */
package norlezo;

/**
 * 场景卡片状态常量。
 */
public interface SceneCardState {
    int STATE_NONE = 0;
    int STATE_ACTIVE = 1;
    int STATE_EXPIRED = 3;
}
