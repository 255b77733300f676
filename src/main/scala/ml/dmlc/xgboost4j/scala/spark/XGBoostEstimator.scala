/*
 * Wraps a raw map of XGBoost settings as a Spark Params holder and routes it to a classifier or
 * regressor estimator by objective. Construction copies the objective and num_class entries into
 * typed Spark params. The chosen wrapper builds the XGBoost estimator with the same uid, then
 * pushes the merged settings into it through setParams.
 */
package ml.dmlc.xgboost4j.scala.spark

import ml.dmlc.xgboost4j.scala.spark.params.ParamMapFuncs
import org.apache.spark.ml.Estimator
import org.apache.spark.ml.param.{IntParam, Param, ParamMap, Params}
import org.apache.spark.ml.util.Identifiable

class XGBoostEstimator(override val uid: String, val xgboostParams: Map[String, Any]) extends Params {

  def this(xgboostParams: Map[String, Any]) = this(Identifiable.randomUID("xgbe"), xgboostParams)

  final val objective = new Param[String](this, "objective", "learning objective")
  final val numClass = new IntParam(this, "num_class", "number of classes")

  // Values pass through toString, so num_class given as 3 or "3" both become 3; a non-numeric
  // value throws at construction.
  xgboostParams.get(objective.name).foreach(v => set(objective, v.toString))
  xgboostParams.get(numClass.name).foreach(v => set(numClass, v.toString.toInt))

  /**
   * Gives null when no objective was set, which accept turns into an exception.
   */
  def getObjective: String = get(objective).orNull

  def getNumClass: Int = $(numClass)

  override def copy(extra: ParamMap): XGBoostEstimator =
    // Rebuilding from the raw map resets both params first, then copyValues overlays this
    // instance's values and extra.
    copyValues(new XGBoostEstimator(uid, xgboostParams), extra)
}

object XGBoostEstimator {
  def setParams[T <: ParamMapFuncs](target: T, estimator: XGBoostEstimator): T = {
    // With ++ the right side wins, so an objective changed through copy(extra) to binary:logistic
    // replaces a raw reg:linear.
    target.XGBoost2MLlibParams(
      estimator.xgboostParams ++ estimator.extractParamMap.toSeq.map(p => p.param.name -> p.value))
    target
  }
}

object WMLXGBoostClassfier {

  def accept(estimator: XGBoostEstimator): Boolean = {
    val objective = estimator.getObjective
    if (objective == null) {
      throw new IllegalArgumentException("objective is empty.")
    }
    // Anything that is not a regression, count or ranking objective counts as classification. A
    // null objective throws instead of being sorted.
    !(objective == "regression" || objective.startsWith("reg:") || objective == "count:poisson" ||
      objective.startsWith("rank:"))
  }

  def apply(estimator: XGBoostEstimator): Estimator[_] = {
    val classifier = XGBoostEstimator.setParams(new XGBoostClassifier(estimator.uid), estimator)
    // numClass is read only when defined: multi:softprob with num_class 3 sets 3, while
    // binary:logistic leaves it unset.
    val real = if (estimator.getObjective.startsWith("multi") && estimator.isDefined(estimator.numClass)) {
      classifier.set(classifier.numClass, estimator.getNumClass)
    } else {
      classifier
    }
    new XGBoostClassifierWrapper(real)
  }
}

object WMLXGBoostRegressor {
  def accept(estimator: XGBoostEstimator): Boolean = {
    // This is the exact complement of the classifier test, so each non-null objective goes to
    // exactly one wrapper.
    !WMLXGBoostClassfier.accept(estimator)
  }

  def apply(estimator: XGBoostEstimator): Estimator[_] = {
    new XGBoostRegressorWrapper(
      XGBoostEstimator.setParams(new XGBoostRegressor(estimator.uid), estimator))
  }
}
