/*
 * Constants of the choose-user dialog (hrdm_chooseuser). Its form plugin implements this interface
 * but reads no constant from it, so the interface is empty.
 */
package kd.hdtc.hrdm.common.constants;

public interface ChooseUserConstants {
}
