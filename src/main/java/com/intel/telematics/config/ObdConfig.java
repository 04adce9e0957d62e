/*
 * Collects int constants for OBD-II requests: mode numbers 0x01 to 0x0A, four sampling rates, and
 * PID numbers grouped in two nested classes, one for modes 01 and 02 and one for mode 09. The same
 * PID number names different values in the two nested classes, so a PID is only meaningful next to
 * its mode. Through ItaConfig it also inherits the TYPE_ codes, whose values overlap the mode
 * values: TYPE_OBD and MODE_REQUEST_LIVEDATA are both 1, and only context tells them apart. All
 * members are static final, so nothing here holds state.
 */
package com.intel.telematics.config;

/**
 * The class defines ObdII constants.
 */
public class ObdConfig extends ItaConfig {

    /**
     * OBD mode values
    */
    public static final int  MODE_REQUEST_LIVEDATA =0x01;                                   //0x01
    public static final int  MODE_REQUEST_FREEZE_FRAME =0x02;                               //0x02
    public static final int  MODE_REQUEST_STORED_DTC =0x03;                                 //0x03
    public static final int  MODE_REQUEST_CLEAR_DTC = 0x04;                                 //0x04
    public static final int  MODE_REQUEST_OXYGEN_SENSOR_TEST_RESULTS =0x05;                 //0x05
    public static final int  MODE_REQUEST_ONBOARD_SYSTEM_TESTRESULTS =0x06;                 //0x06
    public static final int  MODE_REQUEST_PENDING_TROUBLE_CODES =0x07;                      //0x07
    public static final int  MODE_REQUEST_CONTROL_OF_ONBOARD_SYSTEMS =0x08;                 //0x08
    public static final int  MODE_REQUEST_VEHICLE_INFORMATION =0x09;                        //0x09
    /**
     * The modes run without gaps from 1 to 10, so a mode value m is one of these exactly when 1 <=
     * m <= 10; narrowing any of them to a byte is lossless.
     */
    public static final int  MODE_REQUEST_PERMANENT_DTC =0x0A;                              //0x0A

    /***
     * sampling rates
     */
    public static final int  SamplingRate5 = 5000;
    /**
     * Each value is the number in its name times 1000, e.g. SamplingRate15 = 15 * 1000 = 15000.
     */
    public static final int  SamplingRate10 = 10000;
    public static final int  SamplingRate15 = 15000;
    public static final int  SamplingRate20 = 20000;

    /***
     * OBD PIDs for mode 01 and mode 02
     */
    public static class Mode1Mode2Pid {
        /**
         * PIDs named pidsSupported sit every 0x20 apart (0x00, 0x20, 0x40, 0x60, 0x80, 0xA0,
         * 0xC0), and each name gives the 32 PIDs after it, e.g. pidsSupported21_40 = 0x20 covers
         * 0x21 to 0x40.
         */
        public static final int pidsSupported_01_20 = 0x00;
        public static final int monitorStatusSinceDTCsCleared = 0x01;
        public static final int freezeDTC = 0x02;
        public static final int fuelSystemStatus = 0x03;
        public static final int calculatedEngineLoadValue = 0x04;
        public static final int engineCoolantTemperature = 0x05;
        /**
         * Short- and long-term fuel trims alternate per bank, so bank b short-term is 0x06 +
         * 2*(b-1): bank 2 gives 0x08.
         */
        public static final int shortTermFuelPercentageBank1 = 0x06;
        public static final int longTermFuelPercentageBank1 = 0x07;
        public static final int shortTermFuelPercentageBank2 = 0x08;
        public static final int longTermFuelPercentageBank2 = 0x09;
        public static final int fuelPressure = 0x0A;
        public static final int intakeManifoldAbsolutePressure = 0x0B;
        public static final int engineRPM = 0x0C;
        public static final int vehicleSpeed = 0x0D;
        public static final int timingAdvance = 0x0E;
        public static final int intakeAirTemperature = 0x0F;
        public static final int mafAirFlowRate = 0x10;
        public static final int throttlePosition = 0x11;
        public static final int commandedSecondaryAirStatus = 0x12;
        public static final int oxygenSensorsPresent = 0x13; //in 2 banks
        /**
         * Oxygen sensor voltage PIDs are laid out bank by bank: bank b sensor s is 0x14 + 4*(b-1)
         * + (s-1), e.g. bank 2 sensor 3 = 0x14 + 4 + 2 = 0x1A.
         */
        public static final int bank1Sensor1OxSensorVoltage = 0x14;
        public static final int bank1Sensor2OxSensorVoltage = 0x15;
        public static final int bank1Sensor3OxSensorVoltage = 0x16;
        public static final int bank1Sensor4OxSensorVoltage = 0x17;
        public static final int bank2Sensor1OxSensorVoltage = 0x18;
        public static final int bank2Sensor2OxSensorVoltage = 0x19;
        public static final int bank2Sensor3OxSensorVoltage = 0x1A;
        public static final int bank2Sensor4OxSensorVoltage = 0x1B;
        public static final int OBDstandardsThisVehicleConforms = 0x1C;
        public static final int oxygenSensorsPresent_a0_a7 = 0x1D; //in 4 banks
        public static final int auxiliaryInputStatus = 0x1E;
        public static final int runTimeSinceEngineStart = 0x1F;
        public static final int pidsSupported21_40 = 0x20;
        public static final int distanceTraveledWithMIL = 0x21;
        public static final int fuelRailPressure_manifoldVacuum = 0x22;
        public static final int fuelRailPressure_directInject = 0x23;
        /**
         * Lambda voltage PIDs follow the sensor index, O2Sn at 0x23 + n, so O2S1 is 0x24 and O2S8
         * is 0x2B; the RAtio spelling is part of these names and must be used as written.
         */
        public static final int O2S1WRLambdaVoltageRAtio = 0x24;
        public static final int O2S2WRLambdaVoltageRAtio = 0x25;
        public static final int O2S3WRLambdaVoltageRAtio = 0x26;
        public static final int O2S4WRLambdaVoltageRAtio = 0x27;
        public static final int O2S5WRLambdaVoltageRAtio = 0x28;
        public static final int O2S6WRLambdaVoltageRAtio = 0x29;
        public static final int O2S7WRLambdaVoltageRAtio = 0x2A;
        public static final int O2S8WRLambdaVoltageRAtio = 0x2B;
        public static final int commandedEGR = 0x2C;
        public static final int EGRError = 0x2D;
        public static final int commandedEvaporativePurge = 0x2E;
        public static final int fuelLevelInput = 0x2F;
        public static final int ofWarmupsSinceCodesCleared = 0x30;
        public static final int distanceTraveledSinceCodesCleared = 0x31;
        public static final int evapSystemVaporPressure8 = 0x32;
        public static final int barometricPressure = 0x33;
        /**
         * Lambda current PIDs repeat the same pattern 0x10 higher, O2Sn at 0x33 + n, e.g.
         * O2S5WRLambdaCurrentRatio = 0x38 against 0x28 for its voltage counterpart.
         */
        public static final int O2S1WRLambdaCurrentRatio = 0x34;
        public static final int O2S2WRLambdaCurrentRatio = 0x35;
        public static final int O2S3WRLambdaCurrentRatio = 0x36;
        public static final int O2S4WRLambdaCurrentRatio = 0x37;
        public static final int O2S5WRLambdaCurrentRatio = 0x38;
        public static final int O2S6WRLambdaCurrentRatio = 0x39;
        public static final int O2S7WRLambdaCurrentRatio = 0x3A;
        public static final int O2S8WRLambdaCurrentRatio = 0x3B;

        /**
         * Catalyst temperatures are ordered sensor first, unlike the oxygen sensor block: both
         * banks' sensor 1 come first (0x3C, 0x3D), then sensor 2 (0x3E, 0x3F), so the 0x14 bank
         * formula does not apply here.
         */
        public static final int catalystTemperatureBank1Sensor1 = 0x3C;
        public static final int catalystTemperatureBank2Sensor1 = 0x3D;
        public static final int catalystTemperatureBank1Sensor2 = 0x3E;
        public static final int catalystTemperatureBank2Sensor2 = 0x3F;

        public static final int pidsSupported41_60 = 0x40;
        public static final int monitorStatusThisDriveCycle = 0x41;
        public static final int controlModuleVoltage = 0x42;
        public static final int absoluteLoadValue = 0x43;
        public static final int fuelAirCommandedEquivalenceRatio = 0x44;
        public static final int relativeThrottlePosition = 0x45;
        public static final int ambientAirTemperature = 0x46;
        public static final int absoluteThrottlePositionB = 0x47;
        public static final int absoluteThrottlePositionC = 0x48;
        public static final int absoluteThrottlePositionD = 0x49;
        public static final int absoluteThrottlePositionE = 0x4A;
        public static final int absoluteThrottlePositionF = 0x4B;
        public static final int commandedThrottleActuator = 0x4C;
        public static final int timeRunWithMILon = 0x4D;
        public static final int timeSinceTroubleCodesCleared = 0x4E;
        public static final int maxValueForEquivalenceRatio = 0x4F;
        public static final int maximumValueForAirFlowRate = 0x50;
        public static final int fuelType = 0x51;
        public static final int ethanolFuelRatio = 0x52;
        public static final int absoluteEvapSystemVaporPressure = 0x53;
        /**
         * Despite the shared base name, evapSystemVaporPressure16 (0x54) and
         * evapSystemVaporPressure8 (0x32) are separate PIDs and cannot be swapped without changing
         * the number used.
         */
        public static final int evapSystemVaporPressure16 = 0x54;
        /**
         * These four trims alternate short and long term: 0x55 and 0x56 for banks 1 and 3, 0x57
         * and 0x58 for banks 2 and 4.
         */
        public static final int shortTermSecondaryOxygenSensorTrimBank1AndBank3 = 0x55;
        public static final int longTermSecondaryOxygenSensorTrimBank1AndBank3 = 0x56;
        public static final int shortTermSecondaryOxygenSensorTrimBank2AndBank4 = 0x57;
        public static final int longTermSecondaryOxygenSensorTrimBank2AndBank4 = 0x58;
        public static final int fuelRailPressure = 0x59;
        public static final int relativeAcceleratorPedalPosition = 0x5A;
        public static final int hybridBatteryPackRemainingLife = 0x5B;
        public static final int engineOilTemperature = 0x5C;
        public static final int fuelInjectionTiming = 0x5D;
        public static final int engineFuelRate = 0x5E;
        public static final int emissionRequirementsToWhichVehicleIsDesigned= 0x5F;
        public static final int pidsSupported61_80 = 0x60;
        public static final int driversDemandEnginePercentTorque = 0x61;
        public static final int actualEnginePercentTorque = 0x62;
        public static final int engineReferenceTorque = 0x63;
        public static final int enginePercentTorqueData = 0x64;
        public static final int auxiliaryInputOutputSupported = 0x65;
        public static final int massAirFlowSensor = 0x66;
        /**
         * engineCoolantTemperature2 (0x67) is a different value from engineCoolantTemperature
         * (0x05), not an alias.
         */
        public static final int engineCoolantTemperature2 = 0x67;
        public static final int intakeAirTemperatureSensor = 0x68;
        public static final int commandedEGRandEGRerror = 0x69;
        public static final int commandedDieselIntakeAirflowControlAndRelativeIntakeAirflowPosition = 0x6A;
        public static final int exhaustGasRecirculationTemperature = 0x6B;
        public static final int commandedThrottleActuatorControlAndRelativeThrottlePosition = 0x6C;
        public static final int fuelPressureControlSystem = 0x6D;
        public static final int injectionPressureControlSystem = 0x6E;
        public static final int turbochargerCompressorInletPressure = 0x6F;
        public static final int boostPressureControl= 0x70;
        public static final int variableGeometryTurboControl = 0x71;
        public static final int wastegateControl = 0x72;
        public static final int exhaustPressure = 0x73;
        public static final int turbochargerRPM = 0x74;
        public static final int turbochargerTemperature1 = 0x75;
        public static final int turbochargerTemperature2 = 0x76;
        public static final int chargeAirCoolerTemperature = 0x77;
        public static final int exhaustGasTemperatureBank1 = 0x78;
        public static final int exhaustGasTemperatureBank2 = 0x79;
        public static final int dieselParticulateFilter1 = 0x7A;
        public static final int dieselParticulateFilter2 = 0x7B;
        public static final int dieselParticulateFilterTemperature = 0x7C;
        public static final int NOxNTEControlAreaStatus = 0x7D;
        public static final int PMNTEControlAreaStatus = 0x7E;
        public static final int engineRunTime = 0x7F;
        /**
         * From here values reach 0x80 and above, which no longer fit a signed Java byte: (byte)
         * pidsSupported81_A0 is -128 and (byte) 0xA0 is -96, so bytes holding these PIDs need
         * masking with 0xFF to read back as 128 and 160.
         */
        public static final int pidsSupported81_A0 = 0x80;
        public static final int engineRunTimeForAuxiliaryEmissionsControlDevice1 = 0x81;
        public static final int engineRunTimeForAuxiliaryEmissionsControlDevice2 = 0x82;

        public static final int NOxSensor = 0x83;
        public static final int manifoldSurfaceTemperature = 0x84;
        public static final int NOxReagentSystem = 0x85;
        public static final int particulateMatterSensor = 0x86;
        /**
         * intakeManifoldAbsolutePressure1 is 0x87, not the 0x0B of intakeManifoldAbsolutePressure,
         * so choosing by name prefix picks the wrong PID.
         */
        public static final int intakeManifoldAbsolutePressure1 = 0x87;

        /**
         * These two jump to 0xA0 and 0xC0 with no named PID between 0x87 and 0xA0 or after 0xC0,
         * so a lookup over these fields finds no name for such values.
         */
        public static final int pidsSupportedA1_C0 = 0xA0;
        public static final int pidsSupportedC1_E0 = 0xC0;

    }

    /**
     * Mode 09 PIDs start again from 0x00 and overlap Mode1Mode2Pid numbers, e.g. 0x02 is
     * vehicleIdentificationNumber here but freezeDTC there, so the mode must accompany the PID.
     */
    public static class Mode9Pid {
        public static final int mode9SupportedPids_01_20 = 0x00;
        /**
         * Each MessageCount PID is followed by its data PID at the next value, e.g.
         * VINMessageCount 0x01 then vehicleIdentificationNumber 0x02, and ECUNameMessageCount 0x09
         * then ECUName 0x0A.
         */
        public static final int VINMessageCount = 0x01;
        public static final int vehicleIdentificationNumber = 0x02;
        public static final int calibrationIdMessageCount = 0x03;
        public static final int calibrationId = 0x04;
        public static final int calibrationVerificationNumbersMessageCount = 0x05;
        public static final int calibrationVerificationNumbers = 0x06;
        public static final int performanceTrackingMessageCount = 0x07;
        public static final int performanceTrackinForSparkIgnitionVehicles = 0x08;
        public static final int ECUNameMessageCount = 0x09;
        public static final int ECUName = 0x0A;
        /**
         * 0x0B has no MessageCount constant before it, breaking the count-then-data pairing used
         * from 0x01 to 0x0A.
         */
        public static final int performanceTrackingForCompressionIgnitionVehicles = 0x0B;
    }
}
