/*
 * Mutable pair of component ID and error ID that every ALIPL call returns. The no-argument
 * constructor starts in the success state (ALIPL, OK). Callers then overwrite it through SetError
 * or ChangeALIPLErrorFromALCIOS.
 */
package com.fenrovex.ALIPL;

public class ALIPLError {
	public ALIPLError(byte componentID, short errorID){
		this.m_componentID = componentID;
		this.m_errorID = errorID;
	}
	public ALIPLError(){
		this.m_componentID = ALIPLEnum.Component_ALIPL;
		this.m_errorID = ALIPLEnum.OK;
	}
	/**
	 * Returns a boxed Boolean that is true when the error ID is non-zero, or when the component is
	 * anything but ALIPL or NONE.
	 */
	public Boolean IsError(){
		if((this.m_componentID != ALIPLEnum.Component_ALIPL && this.m_componentID != ALIPLEnum.Component_NONE) || this.m_errorID != ALIPLEnum.OK)
			return true;
		return false;
	}
	public byte ComponentID() {
		return m_componentID;
	}
	public void ComponentID(byte val) {
		this.m_componentID = val;
	}
	
	public short ErrorID() {
		return m_errorID;
	}
	public void ErrorID(short val) {
		this.m_errorID = val;
	}
	public void SetError(byte componentID, short errorID){
		this.m_componentID = componentID;
		this.m_errorID = errorID;
	}
	/**
	 * Takes bits 16 to 23 as the component and the low 16 bits as the error ID. For example,
	 * 0x00690022 gives 0x69 and 34.
	 */
	public void setError4CAL(int caError){
		this.m_componentID = (byte)((ALIPLEnum.COMPONENTID & caError) >> 16);
		this.m_errorID = (short)(ALIPLEnum.ERRORID & caError);
	}
	/**
	 * Both fields are sign-extended before the OR. For example, (0x69, 33) packs to 0x00690021,
	 * but an error ID above 0x7FFF fills the top 16 bits with ones.
	 */
	public int ToCAL(){
		return (this.m_componentID << 16 | this.m_errorID);
	}
	
	private byte m_componentID;
	private short m_errorID;
}
