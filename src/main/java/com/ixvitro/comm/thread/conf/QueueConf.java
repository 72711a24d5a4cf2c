/*
 * Holds the route server address and port, protocol version, source and system type codes,
 * trial-account flag and multi-online flag for a queue connection. Instances are made only through
 * the nested Builder, whose chained setters fill builder fields. build() then hands the builder to
 * the private constructor, which copies all eight fields across. Callers read the result through
 * the getters.
 */
package com.ixvitro.comm.thread.conf;

public class QueueConf {

	/*基本配置信息，必须要配置*/
	protected short version = 0x11;
    protected String qRouteServerAdd;
    protected int qRouteServerPort;
    protected short mSourceType;
    protected short mSystemType;
    protected boolean isFreeTrialAccount;
    protected short multiOnline;
    
    /*可选配置信息，默认值*/
	protected int defaultServiceMode;
    
    /**
     * Private, so build() is the only way to obtain a QueueConf; every value comes from the
     * builder passed in.
     */
    private QueueConf(Builder builder){
    	this.version = builder.version;
    	this.qRouteServerAdd = builder.qRouteServerAdd;
    	this.qRouteServerPort = builder.qRouteServerPort;
    	this.mSourceType = builder.mSourceType;
    	this.mSystemType = builder.mSystemType;
    	this.isFreeTrialAccount = builder.isFreeTrialAccount;
    	this.multiOnline = builder.multiOnline;
    	this.defaultServiceMode = builder.defaultServiceMode;
    }
    
    
    
    
	public String getServerAdd() {
		return qRouteServerAdd;
	}

	public short getVersion() {
		return version;
	}
	
	public int getServerPort() {
		return qRouteServerPort;
	}
	public short getmSystemType() {
		return mSystemType;
	}
	public short getmSourceType() {
		return mSourceType;
	}
	
	public boolean isFreeTrialAccount() {
		return isFreeTrialAccount;
	}
	
	
	
	public short getMultiOnline(){
		return multiOnline;
	}
	/**
	 * Collects settings before a QueueConf exists; version starts at 0x11 here, as in the outer
	 * class, when setVersion is not called.
	 */
	public static class Builder{
		private short version = 0x11;
	    private String qRouteServerAdd;
	    private int qRouteServerPort;
	    private short mSourceType;
	    private short mSystemType;
		protected boolean isFreeTrialAccount;
	    protected short multiOnline;

	    /*可选配置信息，默认值*/
	    protected int defaultServiceMode=1;
	    
	    
	    /**
	     * build() runs checkBaseConf and then initEmptyConf on this builder before the copy, so
	     * the constructor sees the builder's fields as those two calls leave them.
	     */
	    public QueueConf build(){
    		checkBaseConf();
	    	this.initEmptyConf(); 	
	    	return new QueueConf(this);
	    }

	  
	    public Builder freeTrialAccount(boolean isFreeTrialAccount) {
	    	this.isFreeTrialAccount=isFreeTrialAccount;
			return this;
		}


	    /**
	     * Stores the boolean as a short, 1 for enabled and 0 otherwise, which is the value
	     * getMultiOnline later returns.
	     */
	    public Builder multiOnline(boolean enable){	
	    	if (enable) {
	    		this.multiOnline=1;
			}else {
				this.multiOnline=0;
			}	
	    	return this;
	    }
	    
	    
	    public Builder setVersion(short version) {
			this.version = version;
			return this;
		}


		/**
		 * Address and port are set together; getServerAdd and getServerPort on the built object
		 * return these two values.
		 */
		public Builder setServer(String qroureAdd,int qroutePort){
	    	this.qRouteServerAdd = qroureAdd;    	
	    	this.qRouteServerPort = qroutePort;
	    	return this;
	    }

		public Builder setmSourceType(short mSourceType) {
			this.mSourceType = mSourceType;
			return this;
		}


		public Builder setmSystemType(short mSystemType) {
			this.mSystemType = mSystemType;
			return this;
		}
		
		
		/**
		 * Unlike the other setters this returns void, so it cannot be chained and must be called
		 * as its own statement.
		 */
		public void setDefaultServiceMode(int defaultServiceMode) {
			this.defaultServiceMode = defaultServiceMode;
		}


		private void initEmptyConf() {			
			isFreeTrialAccount = false;
			defaultServiceMode = 1;
		}
		private void checkBaseConf() {

		}

	}

}
