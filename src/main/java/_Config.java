/**
 * 画面类所实现的配置接口，MyCanvas 不用其中任何成员。
 */
public interface _Config {
}
