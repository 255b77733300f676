/*
 * Adapts an XGBoost classifier or regressor into a Spark Estimator that produces XGBoostModel. fit
 * runs the subclass's train, which fits the wrapped estimator, then pairs the fitted model with
 * boosterFunc, which extracts the native Booster from it. Schema checks and the uid are delegated
 * to the wrapped estimator. Before training, the classifier variant may derive numClass from the
 * data.
 */
package ml.dmlc.xgboost4j.scala.spark

import ml.dmlc.xgboost4j.scala.Booster
import org.apache.spark.ml.param.{ParamMap, Params}
import org.apache.spark.ml.util.DefaultParamsWritable
import org.apache.spark.ml.{Estimator, Model}
import org.apache.spark.sql.Dataset
import org.apache.spark.sql.functions._
import org.apache.spark.sql.types.StructType

abstract class XGBoostEstimatorWrapper
  extends Estimator[XGBoostModel] with Params with DefaultParamsWritable {

  val realEstimator: Estimator[_]

  def train(dataset: Dataset[_]): Model[_]

  override val uid: String = realEstimator.uid

  override def fit(dataset: Dataset[_]): XGBoostModel = {
    new XGBoostModel(train(dataset), boosterFunc)
  }

  /**
   * Must cast realModel to the model type that this wrapper's own train produces; a mismatch fails
   * with ClassCastException.
   */
  val boosterFunc: XGBoostModel => Booster

  override def transformSchema(schema: StructType): StructType =
    realEstimator.transformSchema(schema)
}

class XGBoostClassifierWrapper(override val realEstimator: XGBoostClassifier)
  extends XGBoostEstimatorWrapper {
  override def train(dataset: Dataset[_]): Model[_] = {
    val label = realEstimator.getOrDefault(realEstimator.labelCol)
    // for multi-class objectives without numClass, derive it from the largest label
    val classifier = if (realEstimator.getOrDefault(realEstimator.objective).startsWith("multi") &&
      !realEstimator.isDefined(realEstimator.numClass)) {
      // numClass is taken as the largest label plus one, so labels 0, 1 and 2 give a max of 2 and
      // numClass 3.
      val maxLabel = dataset.select(max(label).cast("double")).take(1).head.getDouble(0).toInt
      // Set on a copy, so each train call derives numClass from its own dataset.
      realEstimator.copy(ParamMap.empty).set(realEstimator.numClass, maxLabel + 1)
    } else {
      realEstimator
    }
    classifier.fit(dataset)
  }

  /**
   * Extra params are applied to the wrapped estimator, not to this wrapper.
   */
  override def copy(extra: ParamMap): Estimator[XGBoostModel] =
    new XGBoostClassifierWrapper(realEstimator.copy(extra))

  override val boosterFunc: XGBoostModel => Booster =
    (m: XGBoostModel) => m.realModel.asInstanceOf[XGBoostClassificationModel].nativeBooster
}

class XGBoostRegressorWrapper(override val realEstimator: XGBoostRegressor)
  extends XGBoostEstimatorWrapper {

  override def train(dataset: Dataset[_]): Model[_] = {
    realEstimator.fit(dataset)
  }

  override def copy(extra: ParamMap): Estimator[XGBoostModel] =
    new XGBoostRegressorWrapper(realEstimator.copy(extra))

  /**
   * Same contract as the classifier version, but for regression models.
   */
  override val boosterFunc: XGBoostModel => Booster =
    (m: XGBoostModel) => m.realModel.asInstanceOf[XGBoostRegressionModel].nativeBooster
}
