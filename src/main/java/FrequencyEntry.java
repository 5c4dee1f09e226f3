//One row of AudioConfig's bitrate table: the bitrate, the highest sample rate
//index it allows and the longest recording time at that bitrate
class FrequencyEntry {
	private int btr;
	private int freqNum;
	private int time;

	FrequencyEntry(AudioConfig config, int btr, int freqNum, int time) {
		this.btr = btr;
		this.freqNum = freqNum;
		this.time = time;
	}

	int getBtr() {
		return btr;
	}

	int getFreqNum() {
		return freqNum;
	}

	int getTime() {
		return time;
	}
}
